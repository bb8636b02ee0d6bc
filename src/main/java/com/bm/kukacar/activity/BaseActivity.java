/*
 * Gives every screen a shared frame: activity_base holds a CustomTitleBar above a content
 * container, and the subclass layout is inflated into that container. onCreate registers the
 * activity with AppManager, makes the left title icon call finish(), inflates the content, and
 * then runs findViews, init and addListeners. Title-bar helpers change text, icons and visibility.
 * The toast and right-text helpers post to the UI thread, so background callbacks can use them.
 */
package com.bm.kukacar.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bm.kukacar.AppManager;
import com.bm.kukacar.R;
import com.bm.kukacar.utils.DialogHelper;
import com.bm.kukacar.views.CustomTitleBar;

/**
 * 所有界面的基类：标题栏在上，内容布局在下；
 * onCreate 中依次调用 inflateContentView、findViews、init、addListeners
 */
public abstract class BaseActivity extends FragmentActivity {
    public CustomTitleBar customTitleBar;
    public DialogHelper mDialogHelper;

    /** 内容布局id，0表示只有标题栏 */
    public abstract int inflateContentView();

    public abstract void findViews();

    public abstract void init();

    public abstract void addListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so AppManager.appExit and finishActivity can
        // reach this screen for as long as it exists.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_base);
        customTitleBar = (CustomTitleBar) findViewById(R.id.custom_title_bar);
        mDialogHelper = new DialogHelper(this);
        // This is the default back action; a subclass that wants the left icon to do something
        // else must set its own listener after this point.
        customTitleBar.mIvLeftOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With attachToRoot set to true, the subclass layout becomes a child of fl_base_content,
        // beneath the title bar.
        int layoutId = inflateContentView();
        if (layoutId != 0) {
            getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(R.id.fl_base_content), true);
        }
        // The order matters: init may use views found in findViews, and listeners are attached
        // last, once the views are set up.
        findViews();
        init();
        addListeners();
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public void setTitleText(String title) {
        customTitleBar.mTvTitle.setText(title);
    }

    public void setTitleText(int resId) {
        customTitleBar.mTvTitle.setText(resId);
    }

    public void hideTitleBar() {
        customTitleBar.setVisibility(View.GONE);
    }

    public void hideIvLeftOperate() {
        customTitleBar.mIvLeftOperate.setVisibility(View.GONE);
    }

    public void hideTvRightOperate() {
        customTitleBar.mTvRightOperate.setVisibility(View.GONE);
    }

    public void setLeftOperateIcon(int resId) {
        customTitleBar.setLeftOperateIcon(resId);
    }

    public void setRightOperateIcon(int resId) {
        customTitleBar.setRightOperateIcon(resId);
    }

    /** 可在非UI线程调用（如JS回调） */
    public void setRightOperateText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customTitleBar.setRightOperateText(text);
            }
        });
    }

    /** 可在非UI线程调用（如第三方SDK回调） */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 显示服务器返回的错误信息，为空时显示通用提示 */
    public void showError(String msg) {
        showToast(TextUtils.isEmpty(msg) ? getString(R.string.general_error) : msg);
    }
}
