/*
 * Inflates layout_title_bar into itself and exposes the back icon, title, right icon and right
 * text as public fields. The setters set an image or text and make that view visible. This class
 * has no method to hide them again, so callers use the fields for that.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.kukacar.R;

/**
 * 标题栏：左侧返回图标、居中标题、右侧图标或文字
 */
public class CustomTitleBar extends RelativeLayout {
    public ImageView mIvLeftOperate;
    public TextView mTvTitle;
    public ImageView mIvRightOperate;
    public TextView mTvRightOperate;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        mIvLeftOperate = (ImageView) findViewById(R.id.iv_back_operate);
        mTvTitle = (TextView) findViewById(R.id.tv_top_title);
        mIvRightOperate = (ImageView) findViewById(R.id.iv_right_operate);
        mTvRightOperate = (TextView) findViewById(R.id.tv_right_operate);
    }

    public void setLeftOperateIcon(int resId) {
        mIvLeftOperate.setImageResource(resId);
        mIvLeftOperate.setVisibility(VISIBLE);
    }

    public void setRightOperateIcon(int resId) {
        mIvRightOperate.setImageResource(resId);
        mIvRightOperate.setVisibility(VISIBLE);
    }

    public void setRightOperateText(String text) {
        mTvRightOperate.setText(text);
        mTvRightOperate.setVisibility(VISIBLE);
    }
}
