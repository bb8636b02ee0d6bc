/*
 * Settings screen that turns taps on its rows into navigation, cache clearing, logout or sharing.
 * Rows for password and messages open their screens only for a logged-in user and otherwise open
 * LoginActivity. The share row toggles a bottom popup that is built on first use and then reused.
 * Picking QQ, WeChat or Moments in the popup sends fixed content through ShareSDK.
 * `MyShareListeners` converts each share result into a message code, which `shareHandler` turns
 * into a toast on the thread that created the handler.
 */
package com.bm.kukacar.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.andexert.rippleeffect.RippleView;
import com.bm.kukacar.AppManager;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.ShareBean;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.UserInfoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvPassword,tvMessage,tvOpinion,tvAbout,tvSoftware,tvClear;
    private Button btExit;
    private Context mContext;
    /**
     * Built lazily by `initSharePopupWindow` on the first share tap and kept for later taps.
     */
    private PopupWindow mSharePopupWindow;

    @Override
    public int inflateContentView() {
        return R.layout.activity_setting;
    }

    @Override
    public void findViews() {
        tvPassword=(TextView)findViewById(R.id.tv_password);
        tvMessage=(TextView)findViewById(R.id.tv_message);
        tvOpinion=(TextView)findViewById(R.id.tv_opinion);
        tvAbout=(TextView)findViewById(R.id.tv_about);
        tvSoftware=(TextView)findViewById(R.id.tv_software);
        tvClear=(TextView)findViewById(R.id.tv_clear);
        btExit=(Button)findViewById(R.id.bt_exit);
    }

    @Override
    public void init() {
        setTitleText("设置");
        mContext=this;

    }

    @Override
    public void addListeners() {
        tvPassword.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
        tvOpinion.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvSoftware.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        btExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_password:
                // Logged-in users go to the password change screen, and everyone else is sent to
                // LoginActivity.
                if(UserInfoUtil.getInstance(this).isLogin()){
                    startActivity(new Intent(mContext,RevisePwdActivity.class));
                }else{
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                break;
            case R.id.tv_message:
                if(UserInfoUtil.getInstance(this).isLogin()){
                    startActivity(new Intent(mContext,MessageListActivity.class));
                }else{
                    startActivity(new Intent(mContext,LoginActivity.class));
                }
                break;
            case R.id.tv_opinion:
                Intent intent=new Intent(mContext,FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_about:
                startActivity(new Intent(mContext,AboutActivity.class));
                break;
            case R.id.tv_software:
                showSharePopupWindow(v);
                break;
            case R.id.tv_clear:
                // The confirm listener starts the progress dialog, deletes the cache folder's
                // contents and stops the dialog within a single synchronous call.
                FastDialogUtils.getInstance().createCustomDialog(this, "是否清除缓存?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogHelper.startProgressDialog();
                        mDialogHelper.setDialogMessage("正在清除缓存...");
                        deleteFilesByDirectory(getCacheDir());
                        mDialogHelper.stopProgressDialog();
                    }
                });
                break;
            case R.id.bt_exit:
                FastDialogUtils.getInstance().createCustomDialog(this, "确定退出当前账号?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logout clears the stored user and token and drops the JPush alias. It
                        // then finishes the running MainActivity and starts a new one, which is
                        // built after the credentials were cleared.
                        UserInfoUtil.getInstance(SettingActivity.this).setCurrentUser(null);
                        UserInfoUtil.getInstance(SettingActivity.this).setToken(null);
                        removeJpushName();
                        AppManager.getAppManager().finishActivity(MainActivity.class);
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * Clears shown notifications and sends an empty alias with null tags to JPush; the callback
     * ignores the response code.
     */
    private void removeJpushName() {

        JPushInterface.clearAllNotifications(this);
        JPushInterface.setAliasAndTags(getApplicationContext(), "", null,
                new TagAliasCallback() {
                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                    }
                });
    }

    /**
     * Deletes everything under the folder, subfolders first emptied; the folder itself stays. Each
     * delete result is ignored.
     */
    private static void deleteFilesByDirectory(File directory) {
        // Plain files fail the directory check, which ends the recursion. For cache/a/b.txt, the
        // call on "a" deletes b.txt, and then "a" itself is deleted once it is empty.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                deleteFilesByDirectory(item);
                item.delete();
            }
        }
    }



    /**
     * Works as a toggle: if the popup is already showing, this call dismisses it instead of
     * showing it again.
     */
    public void showSharePopupWindow(View parent) {
        if (mSharePopupWindow == null) {
            initSharePopupWindow();
        }

        if (!mSharePopupWindow.isShowing()) {
            mSharePopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // dim the window behind the popup
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the whole activity window to half opacity; the popup's dismiss listener sets it
            // back to 1.
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
        } else {
            mSharePopupWindow.dismiss();
        }

    }

    private void initSharePopupWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.dialog_share, null);
        mSharePopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSharePopupWindow.setAnimationStyle(R.style.popupwindow_animation);
        mSharePopupWindow.setFocusable(true);
        // Together with the focusable and outside-touchable settings, a background drawable lets a
        // touch outside the popup dismiss it. That dismissal fires the listener below, so every
        // way of closing the popup restores the dim.
        mSharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mSharePopupWindow.setOutsideTouchable(true);
        mSharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        TextView tv_qq = (TextView) layout.findViewById(R.id.tv_qq);
        TextView tv_wx = (TextView) layout.findViewById(R.id.tv_wx);
        TextView tv_wxpyq = (TextView) layout.findViewById(R.id.tv_wxpyq);
        RippleView rvCancel = (RippleView) layout.findViewById(R.id.rv_cancel);

        // Each share option starts the share first and then closes the popup.
        tv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShares(QQ.NAME);
                mSharePopupWindow.dismiss();
            }
        });
        tv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShares(Wechat.NAME);
                mSharePopupWindow.dismiss();
            }
        });
        tv_wxpyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShares(WechatMoments.NAME);
                mSharePopupWindow.dismiss();
            }
        });

        rvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Dismissal waits RippleView.DURATION so the ripple animation can finish before
                // the popup disappears.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mSharePopupWindow.dismiss();
                    }
                }, RippleView.DURATION);

            }
        });
    }
    /**
     * Copies only the non-null fields of `getShareInfo` into the share parameters. Each check
     * calls `getShareInfo` again and gets a fresh bean, but the values always match because they
     * are fixed. The result arrives asynchronously through `MyShareListeners`.
     */
    private void showShares(String platformName) {
        // The SDK is initialised on every share call instead of once for the activity.
        ShareSDK.initSDK(this);
        Platform.ShareParams oks = new Platform.ShareParams();
        if (getShareInfo().shareTitle != null)
            oks.setTitle(getShareInfo().shareTitle);
        if (getShareInfo().shareTitleUrl != null)
            oks.setTitleUrl(getShareInfo().shareTitleUrl); // 标题的超链接
        if (getShareInfo().shareText != null)
            oks.setText(getShareInfo().shareText);
        if (getShareInfo().shareImagePath != null)
            oks.setImagePath(getShareInfo().shareImagePath);
        if (getShareInfo().shareUrl != null)
            oks.setUrl(getShareInfo().shareUrl);
        if (getShareInfo().shareComment != null)
            oks.setComment(getShareInfo().shareComment);
        if (getShareInfo().shareSite != null)
            oks.setSite(getShareInfo().shareSite);
        if (getShareInfo().shareSiteUrl != null)
            oks.setSiteUrl(getShareInfo().shareSiteUrl);
        if (getShareInfo().shareImgUrl != null)
            oks.setImageUrl(getShareInfo().shareImgUrl);
        if (getShareInfo().imageData != null)
            oks.setImageData(getShareInfo().imageData);
        // Only the two WeChat targets get this share type; QQ keeps the default type.
        if (platformName.equals(WechatMoments.NAME)
                || platformName.equals(Wechat.NAME))
            oks.setShareType(4); // web page share type
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new MyShareListeners());
        platform.share(oks);
    }

    /**
     * Returns fixed content with only title, title link, URL and text set. Because the method is
     * protected, subclasses can override it to share other content.
     */
    protected ShareBean getShareInfo() {
        ShareBean sb = new ShareBean();
        sb.shareTitleUrl = "www.baidu.com";
        sb.shareUrl = "www.baidu.com";
        sb.shareTitle = "标题";
        sb.shareText = "我是测试评论文本";
        return sb;
    }

    /**
     * Cancel posts code 1, completion posts code 2, and errors post code 3 or 4. The toast is
     * shown by `shareHandler` rather than here, so it runs on the handler's thread.
     */
    private class MyShareListeners implements PlatformActionListener{
        @Override
        public void onCancel(Platform platform, int i) {
            shareHandler.sendEmptyMessage(1);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            shareHandler.sendEmptyMessage(2);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            String className=throwable.getClass().getSimpleName();
            Log.i("ShareDebug",className+"+++++++++++"+throwable.getMessage());
            // Errors are matched by the exception's simple class name: a missing WeChat client or
            // an unsupported timeline or favorite target gives code 4, and any other error gives
            // 3.
            if("WechatClientNotExistException".equals(className) || "WechatTimelineNotSupportedException".equals(className)
                    || "WechatFavoriteNotSupportedException".equals(className)){
                shareHandler.sendEmptyMessage(4);
            }else{
                shareHandler.sendEmptyMessage(3);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Code 4 has no case of its own, so it reaches default and shows no toast.
            switch (msg.what) {
                case 1:
                    Toast.makeText(SettingActivity.this, "已取消分享", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(SettingActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(SettingActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

}
