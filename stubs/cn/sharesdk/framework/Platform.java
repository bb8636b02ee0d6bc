/*
 * Stand-in for ShareSDK's Platform, with no QQ or WeChat client behind it. showUser() authorises at
 * once: the user id comes from the system property "kukacar.share.userid" (default "u1001"), the
 * nickname from "kukacar.share.nickname" (default "kuka_user"); share() always succeeds. Both report
 * through the listener's onComplete from another thread, as the real SDK does.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void removeAccount() {
    }

    /**
     * 获取用户资料. The map holds "nickname", "city" and "sex" (1 = 男, as WeChat gives it).
     */
    public void showUser(String account) {
        mDb.userId = System.getProperty("kukacar.share.userid", "u1001");
        mDb.userName = System.getProperty("kukacar.share.nickname", "kuka_user");
        mDb.userGender = "m";
        final HashMap<String, Object> res = new HashMap<>();
        res.put("nickname", mDb.userName);
        res.put("city", "上海");
        res.put("sex", 1);
        report(ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        report(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void report(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener listener = mListener;
        if (listener == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, action, res);
            }
        }).start();
    }

    /** 分享内容. The stand-in shares nowhere, so the values are accepted and not kept. */
    public static class ShareParams {

        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
        }

        public void setImagePath(String imagePath) {
        }

        public void setUrl(String url) {
        }

        public void setComment(String comment) {
        }

        public void setSite(String site) {
        }

        public void setSiteUrl(String siteUrl) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setImageData(Bitmap imageData) {
        }

        public void setShareType(int shareType) {
        }
    }
}
