/*
 * Shows a map info card that slides in and out with two animations. The card starts GONE, and its
 * layout is added in onFinishInflate, so it must be inflated from XML before updateView is called.
 * updateView fills the texts and plays the in animation when needed, and hiddenView plays the out
 * animation. The shared listener hides the card only once the out animation ends.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.MapDialogBean;
import com.bm.kukacar.utils.Tools;

public class LocationDialogView extends RelativeLayout implements Animation.AnimationListener {
	private Context context;
	private MapDialogBean bean;
	private TextView mTvTitle, mTvNumber, mTvLocation, mTvDistance,
			mTvLocation1;
	private Animation mInAnimation, mOutAnimation;

	public LocationDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setVisibility(View.GONE);
		mInAnimation = AnimationUtils.loadAnimation(context, R.anim.mapdialog_in);
		mOutAnimation = AnimationUtils.loadAnimation(context, R.anim.mapdialog_out);
		mInAnimation.setAnimationListener(this);
		mOutAnimation.setAnimationListener(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the end of the out animation hides the card; the end of the in animation leaves it
		// visible.
		if (animation == mOutAnimation) {
			this.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(View.inflate(context, R.layout.compent_location_dialog_layout,
				null));
		mTvNumber = (TextView) findViewById(R.id.tv_card_number);
		mTvTitle = (TextView) findViewById(R.id.tv_card_title);
		mTvLocation = (TextView) findViewById(R.id.tv_card_location);
		mTvDistance = (TextView) findViewById(R.id.tv_card_distance);
		mTvLocation1 = (TextView) findViewById(R.id.tv_card_location2);
	}

	public void updateView(MapDialogBean bean) {
		this.bean = bean;
		// Numbers shorter than two characters get a leading zero, so "5" shows as "05" and an
		// empty number shows as "0".
		mTvNumber.setText(bean.number.length() < 2 ? "0" + bean.number : bean.number);
		mTvTitle.setText(bean.title);
		mTvLocation.setText(bean.location);
		mTvLocation1.setText(bean.location);
		// Distances above 1000 are shown in km, so 2500 becomes formatDistance(2.5) plus "km". A
		// distance of exactly 1000 stays in metres.
		mTvDistance.setText(bean.distance > 1000 ? Tools.formatDistance(bean.distance / 1000.0) + "km" : Tools.formatDistance(bean.distance) + "m");

		// The in animation plays only when the card appears or is being hidden, not on each update
		// while it is shown; it replaces a running out animation, whose end then never hides it.
		if (this.getVisibility() != View.VISIBLE || this.getAnimation() == mOutAnimation) {
			this.setVisibility(View.VISIBLE);
			this.startAnimation(mInAnimation);
		}

	}

	public void hiddenView() {
		// Skips the animation when the card is already GONE, so calling this again after the card
		// is hidden does nothing.
		if (this.getVisibility() != View.GONE) {
			this.startAnimation(mOutAnimation);
		}
	}
}
