/*
 * Starts a WeChat app payment for an OrderInfo. pay checks the installed WeChat API level, prePay
 * asks the app's server for a prepay order, and the success callback turns the returned
 * WeiXinPayBean into a signed PayReq that is sent to WeChat. A progress dialog covers the server
 * request and is stopped on both the success and the failure path. The timestamp is taken once per
 * instance and shared by the request and its signature, so every payment started from one instance
 * carries the same timestamp.
 */
package com.bm.kukacar.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.alipay.sdk.pay.OrderInfo;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.WeiXinPayBean;
import com.bm.kukacar.utils.DialogHelper;
import com.bm.kukacar.utils.MD5Tools;
import com.bm.kukacar.utils.constant.Constant;
import com.bm.kukacar.utils.constant.URLs;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WeiXinPay {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // APPID
	public static final String APIKEY = "YOUR_WECHAT_API_KEY";


	/**
	 * Seconds since the epoch, fixed when the instance is created; for example, 1700000000123 ms
	 * gives "1700000000". getSign and req.timeStamp both read this value, so the signature matches
	 * the request.
	 */
	String time = "" + System.currentTimeMillis() / 1000;
	private IWXAPI api;
	private Context context;
	private DialogHelper dh;

	public WeiXinPay(Context context) {
		this.context = context;
		dh = new DialogHelper(context);
		// The API object is registered with APP_ID before any request goes through it.
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
	}

	// 支付交互工具类接口回调
	public interface CallBack {

		public void onSuccess(WeiXinPayBean weiXinPayBean);

		public void onFailure();
	}


	
	// 支付接口
	public void pay(final OrderInfo order) {
		// minimum WeChat SDK API level that supports payment
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		// Without support, only a toast is shown and no server request is made.
		if (isPaySupported) {
			prePay(order, new CallBack() {

				@Override
				public void onSuccess(WeiXinPayBean weiXinPayBean) {
					PayReq req = new PayReq();
					req.appId = weiXinPayBean.appid;
					req.partnerId = weiXinPayBean.mch_id;
					req.prepayId = weiXinPayBean.prepay_id;
					req.nonceStr = weiXinPayBean.nonce_str;
					req.timeStamp = time;
					// Must stay equal to the package value signed in getSign.
					req.packageValue = "Sign=" + "WXPay";
					req.extData = "attach" + order.getExtraData();
					req.sign = getSign(weiXinPayBean);
					// Constant.type is set to 0 just before the request is handed to WeChat.
					Constant.type = 0;
					api.sendReq(req);
				}

				@Override
				public void onFailure() {
					Toast.makeText(context, "微信支付下单失败", Toast.LENGTH_SHORT)
							.show();
				}
			});

		} else {
			Toast.makeText(context, "当前不支持微信支付", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 统一下单API
	 *
	 * @param order
	 *            :商品信息，封装类
	 *  @param callBack
	 *            :请求回调接口
	 */
	private <T> void prePay(final OrderInfo order, final CallBack callBack) {
		// The server parameters come straight from the order; attach carries the same extra data
		// that later goes into req.extData.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("money", order.price);
		params.put("body", order.subject);
		params.put("source", "APP");
		params.put("attach", order.getExtraData());
		params.put("payNo",order.payNo);
		dh.startProgressDialog();
		dh.setDialogMessage("正在获取订单...");
		ApiClient.getCustomApiClient(null).customPostMethod(
				URLs.PREPAY_WEIXIN, params,
				new Callback<BaseData<T>>() {
					@Override
					public void success(BaseData<T> t, Response response) {
						dh.stopProgressDialog();
						// Success needs a non-null body, a true flag and a weixinInfo payload;
						// anything else, like a network error, ends in onFailure.
						if (t != null && t.flag && t.data != null
								&& t.data.weixinInfo != null) {
							if (null != callBack)
								callBack.onSuccess(t.data.weixinInfo);
						} else {
							if (null != callBack)
								callBack.onFailure();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						dh.stopProgressDialog();
						if (null != callBack)
							callBack.onFailure();
					}
				});

	}

	/**
	 * 获取Sign（对返回的字段进行组装）
	 *
	 * @param weiXinPayBean
	 * @return
	 */
	private String getSign(WeiXinPayBean weiXinPayBean) {
		String sign = "";
		StringBuilder sb = new StringBuilder();
		// Keys are appended in ascending ASCII order, with the same values placed in the PayReq,
		// as WeChat's signature scheme requires.
		sb.append("appid=" + weiXinPayBean.appid);
		sb.append("&noncestr=" + weiXinPayBean.nonce_str);
		sb.append("&package=" + "Sign=WXPay");
		sb.append("&partnerid=" + weiXinPayBean.mch_id);
		sb.append("&prepayid=" + weiXinPayBean.prepay_id);
		sb.append("&timestamp=" + time);
		// The API key is appended last as key=, then the whole string is MD5-hashed and
		// upper-cased.
		String signTemp = sb.toString() + "&key=" + APIKEY;
		try {
			sign = MD5Tools.encodeByMD5(signTemp).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the empty sign is returned and the request goes out with an
			// empty sign.
			e.printStackTrace();
		}
		return sign;
	}
}
