/*
 * Tab view that inflates an icon and a name into itself. When it is given a tab count, it forces
 * its measured width to an equal share of the screen width. Callers set the icon and the text
 * through setTabIconResource and setTabName after construction.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.kukacar.R;

public class PersonalStoryViewPagerTabLayout extends RelativeLayout {
	
	private Context mContext;
	private ImageView iconView;
	private TextView tabnameView;
	/**
	 * Number of tabs sharing the screen width; only the (Context, int) constructor sets it, and
	 * otherwise 0 keeps the normal width.
	 */
	private int tabcount;
	
 
	

	public PersonalStoryViewPagerTabLayout(Context context) {
		super(context);
		init(context);
	}
	
	public PersonalStoryViewPagerTabLayout(Context context, int tabcount) {
		super(context);
		this.tabcount = tabcount;
		init(context);
	}
	
	public PersonalStoryViewPagerTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PersonalStoryViewPagerTabLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		this.mContext = context;
		// Inflating with this view as root attaches the layout's children directly, so
		// findViewById below can find them.
		LayoutInflater.from(mContext).inflate(R.layout.tab_personal_layout, this);
		iconView = (ImageView)findViewById(R.id.iv_tab_icon);
		tabnameView = (TextView)findViewById(R.id.tv_tab_name);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (tabcount > 0) {
			// For example, a 1080-pixel-wide screen with tabcount 4 gives each tab 270 pixels; the
			// height from super.onMeasure is kept.
			int width = this.mContext.getResources().getDisplayMetrics().widthPixels / tabcount;
			this.setMeasuredDimension(width, getMeasuredHeight());
		}
	}
 
	
	/**
	 * 设置图标
	 * @param resId
	 */
	public void setTabIconResource(int resId){
		// A resource id of 0 hides the icon; a later non-zero id sets the image but leaves the
		// visibility unchanged.
		if(resId == 0){
			iconView.setVisibility(View.GONE);
		}else{
			iconView.setImageResource(resId);
		}
	}
	
	/**
	 * 设置tab名
	 * @param tabName
	 */
	public void setTabName(String tabName){
		tabnameView.setText(tabName);
	}
	
	
}
