/*
 * Holds the server's root address and the endpoint paths as string constants, plus server(), which
 * swaps the host part of an absolute address for one given by a system property. The endpoint
 * constants are relative paths under /api/, while ROOT_URL and ALIPAY_CALLBACK are absolute.
 * server() changes only absolute addresses that have /kuka/ right after the host.
 */
package com.bm.kukacar.utils.constant;

import java.io.Serializable;

/**
 * 服务器端借口名
 */

public class URLs implements Serializable {

    /**
     * All members are static, so serializing an instance carries no state; the fixed id only keeps
     * the class's serialized form stable.
     */
    private static final long serialVersionUID = -4884584597210873945L;
    /**
     * Like every endpoint below, this is a path that begins with a slash and has no host, so
     * server() returns it unchanged.
     */
    public static final String LOGIN_URL = "/api/login";//登录接口
    /**
     * The only absolute address here with the https scheme; it ends with /kuka/ and so fully
     * matches the pattern in server(), which then returns the property value itself.
     */
    public static final String ROOT_URL = "https://203.0.113.1/kuka/";//根路径

    /*================================ User=================================*/
    public final static String REGISTER_URL = "/api/register";
    /**
     * Endpoint paths from here on follow the same /api/ form and carry no query parameters;
     * callers supply request data separately.
     */
    public final static String SEND_CODE_URL = "/api/sendCode";
    public final static String UPLOAD_URL = "/api/upload";
    public final static String WELCOME_URL="/api/startLoad/detail";
    public final static String SIGNIN_URL="/api/sign/signin";
    public final static String STORE_DETAIL_URL="/api/store/detail";

    public final static String STORE_LIST_URL="/api/store/list";
    /**
     * uploadCarType in UserInfoUtil posts oldToken and carType to this path and expects a reply
     * carrying Token and user.
     */
    public final static String UPDATE_USER_INFO_URL = "/api/user/update";
    public final static String PREPAY_WEIXIN = "/api/weixin/unifyAPI";

    // 我的发布
    public final static String MY_TAKE_URL = "/api/user/mytake";
    // 我的积分记录
    public final static String POINT_LIST_URL = "/api/user/pointlist";

    /********************************** 修改密码URL ******************************/
    public final static String UPDATE_PWD_URL = "/api/user/updatepwd";

    /********************************** Product相关URL ******************************/
    public final static String PRODUCT_GENRE_LIST_URL = "/api/product/genre/list";//分类列表
    public final static String PRODUCT_LIST_URL = "/api/product/list";//商品列表
    public final static String PRODUCT_DETAIL_URL = "/api/product/detail";//详情
    public final static String ADD_CART_ITEM_URL = "/api/cartItem/add"; //加入购物车
    public final static String CART_ITEM_LIST_URL ="/api/cartItem/list";//购物车列表
    public final static String DEL_CART_ITEM_URL = "/api/cartItem/del"; //删除商品
    public final static String BUY_NOW_URL = "/api/cartItem/buynow";    //立即购买
    public final static String BANNER_URL="/api/banner/list"; //首页幻灯片
    public final static String PRIZE="/api/prize/page";//积分抽奖
    public final static String STORE_SELECT_URL="/api/store/select/list";
    /*********************************** 订单URL **************************************/
    public final static String ORDER_PAY_URL = "/api/order/pay";        //发送订单
    public final static String ORDER_LIST_URL = "/api/order/list";      //订单列表
    public final static String ORDER_DETAIL_URL="/api/order/detail";    //订单详情
    /************************************* 资讯URL **********************************/
    public final static String NEWSINFO_DETAIL_URL="/api/newsinfo/detail";
    public final static String NEWSINFO_LIST_URL="/api/newsinfo/list";
    public final static String NEWSINFO_TAKE_URL="/api/newsinfo/take";
    public final static String NEWSINFO_LIKE_URL="/api/newsinfo/like";   //资讯点赞


    /*********************************** 车辆租赁URL *****************************************/
    public final static String RENT_DETAIL_URL="/api/rent/detail";
    public final static String RENT_LIST_URL="/api/rent/list";
    /*********************************** 二手车URL *****************************************/
    public final static String  USED_CAR_LIST_URL="/api/usedCar/list";//二手车列表
    public final static String  USED_CAR_POST_URL="/api/usedCar/post";//二手车发布
    /*********************************** 充值URL *****************************************/
    public final static String  FINANCE_DETAIL_URL="/api/finance/detail";//充值余额
    /********************************** 留言URL *****************************************/
    public final static String MESSAGE_LIST_URL="/api/message/list";
    public final static String MESSAGE_DETAIL_URL = "/api/message/detail";
    /******************************** 营销URL *****************************************/
    public final  static String COMMENT_LIST_URL="/api/comment/list";
    public final  static String COMMENT_POST_URL="/api/comment/post";
    public final  static String FEED_BACK_URL="/api/feedback/submit";//意见反馈
    public final static String FIND_PWD="/api/findpwd";//找回密码
    public final static String PHONE_VALIDATOR="/api/validator";//手机验证
    public final  static String SETPWD_URL="/api/setpwd";//设置密码
    public final static String STORE_WASH="/api/store/wash";//获取洗车券
    public final static String THREE_LOGIN="/api/three/login";//第三方登录

   /**
    * Unlike ROOT_URL this uses http and has a doubled slash after kuka; server() swaps only the
    * part up to and including the first /kuka/, so the text after it, starting with /api, is kept.
    */
   public final static String ALIPAY_CALLBACK="http://203.0.113.1/kuka//api/alibaba/callBack";

    /**
     * The server setting: the system property "kukacar.server" (for example http://127.0.0.1:8080/kuka/)
     * replaces the host part before /kuka/ of an address; without it the address stays as given.
     */
    public static String server(String url) {
        // Read on every call, so setting the property later still takes effect for the next
        // address passed in.
        String server = System.getProperty("kukacar.server");
        return server == null || url == null ? url : url.replaceFirst("^https?://[^/]+/kuka/", server);
    }
}
