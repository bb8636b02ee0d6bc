/*
 * Stand-in for ShareSDK's ShareSDK entry class: hands out the stand-in platforms by name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    /** null for a name other than QQ.NAME, Wechat.NAME, WechatMoments.NAME. */
    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name)) return new QQ();
        if (Wechat.NAME.equals(name)) return new Wechat();
        if (WechatMoments.NAME.equals(name)) return new WechatMoments();
        return null;
    }
}
