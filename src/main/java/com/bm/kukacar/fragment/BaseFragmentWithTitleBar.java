/*
 * Follows the same four-step setup as BaseFragment, but wraps the subclass layout in activity_base
 * so the fragment has its own CustomTitleBar. Helpers change the title, icons and right-hand text.
 * Unlike BaseActivity, it sets no click handler on the left icon and creates no DialogHelper.
 */
package com.bm.kukacar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bm.kukacar.R;
import com.bm.kukacar.views.CustomTitleBar;

/**
 * 带标题栏的Fragment基类：标题栏在上，内容布局在下；左侧图标默认无点击动作
 */
public abstract class BaseFragmentWithTitleBar extends Fragment {
    public CustomTitleBar customTitleBar;
    public Context mContext;

    protected abstract int inflateContentView();

    /** view 为包含标题栏的整个布局 */
    protected abstract void findViews(View view);

    protected abstract void init();

    protected abstract void addListeners();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // With attachToRoot set to false, the FragmentManager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_base, container, false);
        customTitleBar = (CustomTitleBar) view.findViewById(R.id.custom_title_bar);
        // Unlike BaseActivity, there is no check for zero here, so inflateContentView must return
        // a real layout id.
        inflater.inflate(inflateContentView(), (ViewGroup) view.findViewById(R.id.fl_base_content), true);
        findViews(view);
        init();
        addListeners();
        return view;
    }

    public void setTitleText(String title) {
        customTitleBar.mTvTitle.setText(title);
    }

    public void hideTitleBar() {
        customTitleBar.setVisibility(View.GONE);
    }

    public void hideIvLeftOperate() {
        customTitleBar.mIvLeftOperate.setVisibility(View.GONE);
    }

    public void setLeftOperateIcon(int resId) {
        customTitleBar.setLeftOperateIcon(resId);
    }

    public void setRightOperateIcon(int resId) {
        customTitleBar.setRightOperateIcon(resId);
    }

    /**
     * Unlike the BaseActivity version, this is not posted to the UI thread, so call it from the
     * main thread.
     */
    public void setRightOperateText(String text) {
        customTitleBar.setRightOperateText(text);
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /** 显示服务器返回的错误信息，为空时显示通用提示 */
    public void showError(String msg) {
        showToast(TextUtils.isEmpty(msg) ? mContext.getString(R.string.general_error) : msg);
    }
}
