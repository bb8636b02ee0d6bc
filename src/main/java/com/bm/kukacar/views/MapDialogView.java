/*
 * Shows a hidden card with one MapDialogBean's number, title, location and distance, and slides it
 * in and out with two animations. The host calls updateView to fill in and reveal the card, and
 * hiddenView to play the out animation, whose end callback sets the card GONE. The two image
 * buttons pass the last bean given to updateView on to an OnExtendClickListener.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.MapDialogBean;
import com.bm.kukacar.utils.Tools;

public class MapDialogView extends RelativeLayout implements View.OnClickListener,
		Animation.AnimationListener {

	private TextView mTvNumber;
	private TextView mTvTitle;
	private TextView mTvLocation;
	private TextView mTvDistance;
	private ImageView mIvMoreService;
	private Context context;
	private OnExtendClickListener mOnExtendClickListener;
	/**
	 * Last bean passed to updateView; it stays null until then, and a null bean keeps onClick from
	 * calling the listener.
	 */
	private MapDialogBean bean;

	public void setOnExtendClickListener(
			OnExtendClickListener mOnExtendClickListener) {
		this.mOnExtendClickListener = mOnExtendClickListener;
	}

	public MapDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Starts GONE so nothing shows until the first updateView call.
		setVisibility(View.GONE);
		mInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.mapdialog_in);
		mOutAnimation = AnimationUtils.loadAnimation(context,
				R.anim.mapdialog_out);
		// Both animations report to this view, so onAnimationEnd has to tell them apart by
		// identity.
		mInAnimation.setAnimationListener(this);
		mOutAnimation.setAnimationListener(this);
	}

	private Animation mInAnimation;
	private Animation mOutAnimation;

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the out animation ends with GONE; the in animation leaves the card visible.
		if (animation == mOutAnimation) {
			setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private ImageView mIvWashCar;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The card content is added here rather than in the constructor, so the view fields stay
		// null until inflation finishes, and updateView must not run before then.
		addView(View.inflate(context, R.layout.compent_map_dialog_layout, null));
		mTvNumber = (TextView) findViewById(R.id.tv_card_number);
		mTvTitle = (TextView) findViewById(R.id.tv_card_title);
		mTvLocation = (TextView) findViewById(R.id.tv_card_location);
		mTvDistance = (TextView) findViewById(R.id.tv_card_distance);
		mIvMoreService = (ImageView) findViewById(R.id.iv_card_more_service);
		mIvWashCar = (ImageView) findViewById(R.id.iv_card_wash_car);
		mIvMoreService.setOnClickListener(this);
		mIvWashCar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Neither button does anything until updateView has stored a bean and a listener has been
		// set.
		switch (v.getId()) {
		case R.id.iv_card_more_service:
			if (null != bean && null != mOnExtendClickListener) {
				mOnExtendClickListener.onMoreService(bean);
			}
			break;
		case R.id.iv_card_wash_car:
			if (null != bean && null != mOnExtendClickListener) {
				mOnExtendClickListener.onRegisterWashCar(bean);
			}
			break;
		}

	}

	public void updateView(MapDialogBean bean) {
		this.bean = bean;
		// Pads a one-character number with a leading zero, so "7" becomes "07"; an empty number
		// becomes "0", and a null number throws.
		mTvNumber.setText(bean.number.length() < 2 ? ("0" + bean.number) : bean.number);
		mTvTitle.setText(bean.title);
		mTvLocation.setText(bean.location);
		// Above 1000 the distance is divided by 1000 and shown in km, so 2500 becomes
		// formatDistance(2500 / 1000) + "km"; 1000 and below are shown in m.
		mTvDistance.setText(bean.distance > 1000 ? Tools
				.formatDistance(bean.distance / 1000) + "km" : Tools
				.formatDistance(bean.distance) + "m");
		// Replays the in animation if the card is hidden or is still running the out animation,
		// which reverses a hide in progress; a card that is already shown only updates its text.
		if (getVisibility() != View.VISIBLE || getAnimation() == mOutAnimation) {
			this.setVisibility(View.VISIBLE);
			startAnimation(mInAnimation);
		}
	}

	public void hiddenView() {
		// Skips the animation when the card is already GONE; a second call during the out
		// animation restarts it.
		if (getVisibility() != View.GONE) {
			startAnimation(mOutAnimation);
		}
	}

	public interface OnExtendClickListener {
		void onRegisterWashCar(MapDialogBean bean);

		void onMoreService(MapDialogBean bean);
	}
}
