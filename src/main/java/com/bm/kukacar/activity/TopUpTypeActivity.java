/*
 * Lets the user top up an account balance: an amount and a recommended store must be entered, then
 * the checked radio button selects Alipay or WeChat. Alipay reports back through mHandler, while
 * WeChat's result arrives as a new intent in onNewIntent. On success, both paths call
 * updateUserInfo to refresh the saved token and user. A failed payment opens TopUpResultActivity
 * with a false state. num holds the amount read at confirm time and is passed to every result
 * screen.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.Alipay;
import com.alipay.sdk.pay.OrderInfo;
import com.alipay.sdk.pay.PayResult;
import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.StoreBean;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.utils.constant.Constant;
import com.bm.kukacar.wxapi.WeiXinPay;

import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopUpTypeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Extra key and values that tell TopUpResultActivity which payment channel was used.
	 */
	public static String PAY_TYPE = "pay_type";
	public static int PAY_BY_ALIPAY = 1;
	public static int PAY_BY_WEIXIN = 2;
	/**
	 * Set true when an order is handed to a payment SDK and back to false in each result branch.
	 */
	private boolean isRecharging;
	
	
	private RadioGroup mPayType;
	private Button btnConfirm;
	private EditText mEditText;
	private RelativeLayout lvselect;
	private TextView tvchooseStore;
	/**
	 * Amount text read when confirm is pressed; later result screens reuse it, so it must be set
	 * before either payment starts.
	 */
	private String num;
	private String selectStore;
	/**
	 * Store names from the last store-list response; the dialog's item listener indexes into this
	 * same array.
	 */
	private String[] items;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents flagged as WeChat results are handled; any other new intent is ignored
		// here.
		boolean isWeiXinPay = intent.getBooleanExtra("isWeiXinPay", false);
		if(isWeiXinPay){
			// A missing code defaults to 1, which matches no case below, so such an intent changes
			// nothing.
			int resultCode = intent.getIntExtra("resultCode", 1);
			switch (resultCode) {
			// Both -2 and -1 count as a failed payment: the failure screen opens and this screen
			// closes.
			case -2:
			case -1:
				isRecharging = false;
				Intent intent1 = new Intent(TopUpTypeActivity.this, TopUpResultActivity.class);
				intent1.putExtra(TopUpResultActivity.PAY_RESULT_STATE, false);
				intent1.putExtra(TopUpResultActivity.PAY_MONEY, num);
				intent1.putExtra(PAY_TYPE, PAY_BY_WEIXIN);
				startActivity(intent1);
				finish();
				break;

			case 0:// 微信支付成功
				isRecharging = false;
				// The user refresh is started but not waited for; the success screen opens and
				// this screen finishes right away.
				updateUserInfo(PAY_BY_WEIXIN);
				Intent intent0step = new Intent(TopUpTypeActivity.this, TopUpResultActivity.class);
				intent0step.putExtra(TopUpResultActivity.PAY_RESULT_STATE, true);
				intent0step.putExtra(TopUpResultActivity.PAY_MONEY, num);
				intent0step.putExtra(PAY_TYPE, PAY_BY_WEIXIN);
				startActivity(intent0step);
				finish();
				break;
			}
		}
	}
	@Override
	public int inflateContentView() {
		return R.layout.activity_top_up_type;
	}

	@Override
	public void findViews() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		mEditText = (EditText) findViewById(R.id.edit_num);
		mPayType = (RadioGroup) findViewById(R.id.ataawGroup);
		lvselect = (RelativeLayout) findViewById(R.id.rl_select);
		tvchooseStore = (TextView) findViewById(R.id.tv_chooseStore);
	}

	@Override
	public void init() {
		setTitleText("充值");
	}

	@Override
	public void addListeners() {
		btnConfirm.setOnClickListener(this);
		lvselect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// 跳转
			num = mEditText.getText().toString().trim();
			// In this code the store text is only set from the store dialog, so an empty value
			// means no store was picked.
			selectStore = tvchooseStore.getText().toString().trim();
            if(TextUtils.isEmpty(num)){
            	showToast("充值金额不能为空");
            	return;
            }
            if(TextUtils.isEmpty(selectStore)){
            	showToast("推荐门店不能为空");
            	return;
            }
			// Any state other than the Alipay button being checked, including no button checked,
			// goes to WeChat.
			if (mPayType.getCheckedRadioButtonId() == R.id.cb_alipay) {
				payByAlipay();
			} else {
				payByWeiXin();
			}
			break;
		case R.id.rl_select:
			getStoreData();
			break;
		}
	}
	
	/**
	 * Posts empty params to the store list endpoint. When flag is true, it copies each store name,
	 * in order, into items and shows a list dialog. Picking row i writes items[i] into
	 * tvchooseStore. For example, three stores give items of length 3, with positions 0 to 2 in
	 * response order. A false flag or a failed request shows nothing.
	 */
	private <T> void  getStoreData() {
		HashMap<String, String> params = new HashMap<>();
		ApiClient.getCustomApiClient(StoreBean.class).customPostMethod(
				"/api/store/select/list", params, new retrofit.Callback<BaseData<T>>() {
					@Override
					public void success(BaseData<T> baseData, Response response) {
						if (null != baseData && baseData.flag) {
							List<StoreBean> temp=baseData.data.stores;
							items=new String[temp.size()];
							for(int i=0;i<temp.size();i++){
								items[i]=temp.get(i).name;
							}
							FastDialogUtils.getInstance().createCustomListDialog(
									TopUpTypeActivity.this, "推荐门店",
									items, new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
											tvchooseStore.setText(items[position]);
										}});
						}
					}
					
					@Override
					public void failure(RetrofitError error) {
					}
		});
		
	}

	/**
	 * 支付宝支付
	 */
	private void payByAlipay() {
		// Alipay is given mHandler, so its result comes back as a message with what 1, handled
		// below.
		Alipay payTool = new Alipay(this, mHandler);
		String url = "http://203.0.113.10/kuka//api/alibaba/callBack";
		isRecharging = true;
		// The order is built from a new pay number, a fixed subject and body, the amount num, a
		// notify URL, the current user id and a random value. WeChat uses the same builder with a
		// different URL.
		OrderInfo info = OrderInfo.getBalanceRechargeInfo(Tools.getPayNo(), "余额充值支付",
				"余额充值支付", num, url,
				UserInfoUtil.getInstance(this).getCurrentUser().id,
				Tools.getRandomValue());

		payTool.pay(info);

	}

	/**
	 * 微信支付
	 */
	private void payByWeiXin() {
		WeiXinPay payTool = new WeiXinPay(this);
		// A relative API path, unlike the full callback URL given to Alipay.
		String url = "/api/weixin/unifyAPI";
		isRecharging = true;
		OrderInfo info = OrderInfo.getBalanceRechargeInfo(Tools.getPayNo(), "余额充值支付",
					"余额充值支付", num, url,
					UserInfoUtil.getInstance(this).getCurrentUser().id,
					Tools.getRandomValue());
		payTool.pay(info);
		Constant.type = 0;
	}

	/**
	 * 更新用户余额
	 * 
	 * @param payType
	 */
	private <T> void updateUserInfo(final int payType) {
		// Sends the current token as oldToken. A new token in the response is saved even when flag
		// is false. The stored user is replaced, and the success screen opened with payType, only
		// when flag is true and a user is present. The progress dialog closes on both success and
		// failure. A network failure leaves the user on this screen.
		mDialogHelper.startProgressDialog();
		mDialogHelper.setDialogMessage("数据同步中...");
		HashMap<String, String> param = new HashMap<>();
		param.put("oldToken", UserInfoUtil.getInstance(this).getToken());
		ApiClient.getCustomApiClient(null).customPostMethod(
				"/api/user/update", param, new retrofit.Callback<BaseData<T>>() {

					@Override
					public void success(BaseData<T> baseData, Response response) {
						mDialogHelper.stopProgressDialog();
						if (null != baseData) {
							if (baseData.data != null && !TextUtils.isEmpty(baseData.data.Token)) {
								UserInfoUtil.getInstance(TopUpTypeActivity.this).setToken(
										baseData.data.Token);
							}
							if (baseData.flag && baseData.data != null
									&& baseData.data.user != null) {
								UserInfoUtil.getInstance(TopUpTypeActivity.this)
										.setCurrentUser(
												baseData.data.user);
								// WeChat's success already opened the result screen and finished this one.
								if (isFinishing()) {
									return;
								}
								Intent intent = new Intent(TopUpTypeActivity.this,
										TopUpResultActivity.class);
								intent.putExtra(TopUpResultActivity.PAY_RESULT_STATE,
										true);
								intent.putExtra(TopUpResultActivity.PAY_MONEY,num);
								intent.putExtra(PAY_TYPE, payType);
								startActivity(intent);
								finish();
							} else {
								// The refresh was rejected: the server message is shown and this
								// screen stays open.
								showError(baseData.message);
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						mDialogHelper.stopProgressDialog();
					}
				});
	}

	/**
	 * Receives the Alipay result. Message what 1 carries the raw result string in obj; what 2
	 * shows obj in a toast.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// For Alipay success, the result screen is opened only from updateUserInfo
					// after the refresh succeeds. A failed refresh therefore opens no result
					// screen.
					showToast("支付成功");
					isRecharging=false;
					updateUserInfo(PAY_BY_ALIPAY);
				} else {
					// Every non-9000 status, 8000 included, opens the failure screen; the toasts
					// below only change the message.
					isRecharging = false;
					Intent intent1 = new Intent(TopUpTypeActivity.this, TopUpResultActivity.class);
					intent1.putExtra(TopUpResultActivity.PAY_RESULT_STATE, false);
					intent1.putExtra(TopUpResultActivity.PAY_MONEY,num);
					intent1.putExtra(PAY_TYPE, PAY_BY_ALIPAY);
					startActivity(intent1);
					finish();
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						showToast("支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						showToast("支付失败");

					}
				}
				break;
			}
			case 2:
				Toast.makeText(TopUpTypeActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};


}
