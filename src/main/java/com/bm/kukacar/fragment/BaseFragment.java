/*
 * Base for fragments that supply their own content view. Each call of onCreateView stores the host
 * activity as mContext and creates a fresh DialogHelper. It then runs the four setup hooks in
 * order and returns whatever view the subclass built.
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
import com.bm.kukacar.utils.DialogHelper;

/**
 * Fragment基类：onCreateView 中依次调用 inflateContentView、findViews、init、addListeners
 */
public abstract class BaseFragment extends Fragment {
    public Context mContext;
    public DialogHelper mDialogHelper;

    /** 返回内容View，可为null */
    protected abstract View inflateContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void findViews(View view);

    protected abstract void init();

    protected abstract void addListeners();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is assigned only here, so showToast and showError must not be called before the
        // view is created.
        mContext = getActivity();
        mDialogHelper = new DialogHelper(mContext);
        View view = inflateContentView(inflater, container);
        // findViews receives whatever inflateContentView returned, including null.
        findViews(view);
        init();
        addListeners();
        return view;
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /** 显示服务器返回的错误信息，为空时显示通用提示 */
    public void showError(String msg) {
        showToast(TextUtils.isEmpty(msg) ? mContext.getString(R.string.general_error) : msg);
    }
}
