/*
 * Handles phone-and-password login and third-party login, then stores the session and registers
 * the user for push. Phone and password are checked locally and posted to /api/login; on success
 * the token and user are stored through UserInfoUtil, and the credentials are remembered or
 * cleared depending on the agree toggle. Third-party login asks the platform SDK for the user
 * profile, maps it onto the server's fields and posts it to /api/three/login. Both paths end in
 * initJpush and finish, and finish also clears App.isToLogin.
 */
package com.bm.kukacar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bm.kukacar.App;
import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;

import java.util.HashMap;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone;
	private EditText etPass;
	private ImageView ivAgree;
	private TextView tvForgetpass;
	private Button btLogin;
	private TextView tvRegister;
	private LinearLayout llQq;
	private LinearLayout llWeixin;

	/**
	 * Defaults to true, and showAgree draws the matching icon each time it is toggled;
	 * loginRequest reads it to decide whether to remember phone and password.
	 */
	private boolean isAgree = true;// 登录成功后是否保存手机号和密码

	private Context mContext;

	/**
	 * Request code for the registration screen; onActivityResult does nothing with it beyond the
	 * superclass call.
	 */
	private static final int REGISTER_CODE = 1;

	/**
	 * Set by checkString, and loginRequest and its success callback read these trimmed values, so
	 * checkString must run first.
	 */
	private String phone;
	private String pass;

	@Override
	public int inflateContentView() {
		return R.layout.activity_login;
	}

	@Override
	public void findViews() {
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPass = (EditText) findViewById(R.id.et_pass);

		ivAgree = (ImageView) findViewById(R.id.iv_agree);
		tvForgetpass = (TextView) findViewById(R.id.tv_forgetpass);
		btLogin = (Button) findViewById(R.id.bt_login);
		tvRegister = (TextView) findViewById(R.id.tv_register);

		llQq = (LinearLayout) findViewById(R.id.ll_qq);
		llWeixin = (LinearLayout) findViewById(R.id.ll_weixin);
	}

	@Override
	public void init() {
		tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvRegister.getPaint().setAntiAlias(true);
		mContext = this;

		// Fills the form with the remembered phone and password saved by an earlier successful
		// login.
		String[] lastUser = UserInfoUtil.getInstance(this).getLastUser();
		etPhone.setText(lastUser[0]);
		etPass.setText(lastUser[1]);

	}

	@Override
	public void addListeners() {

		ivAgree.setOnClickListener(this);
		tvForgetpass.setOnClickListener(this);
		btLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);

		llQq.setOnClickListener(this);
		llWeixin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 同意
		case R.id.iv_agree:
			// Flips the flag; showAgree then swaps the icon so the view matches it.
			isAgree = isAgree ? false : true;
			showAgree();
			break;

		// 忘记密码
		case R.id.tv_forgetpass:
			// 跳转到忘记密码界面
			Intent it_forget = new Intent(this, ForgetPassActivity.class);
			startActivity(it_forget);
			break;

		// 登录
		case R.id.bt_login:
			// The request is sent only when every local check passes; otherwise checkString has
			// already shown a dialog.
			if (checkString()) {
				loginRequest();
			}
			break;
		// 注册
		case R.id.tv_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			// Started for a result, but the registration result is not read here.
			startActivityForResult(intent, REGISTER_CODE);
			break;

		// QQ登录
		case R.id.ll_qq:
			requestThreeLogin(QQ.NAME);
			break;

		// 微信登录
		case R.id.ll_weixin:
			requestThreeLogin(Wechat.NAME);
			break;

		default:
			break;
		}

	}

	/**
	 * 重写finish方法
	 */
	@Override
	public void finish() {
		super.finish();
		// Clears the application-wide flag only when it is set; it is reset on every finish,
		// whether from a successful login or another exit.
		if (App.isToLogin) {
			synchronized (App.isToLogin) {
				App.isToLogin = false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 显示是否勾选
	 */
	private void showAgree() {
		if (isAgree) {
			ivAgree.setImageDrawable(getResources().getDrawable(
					R.mipmap.agree_icon));
		} else {
			ivAgree.setImageDrawable(getResources().getDrawable(
					R.mipmap.agree_not_icon));
		}
	}

	/**
	 * 验证手机号和密码是否正确
	 * 
	 * @return
	 */
	private boolean checkString() {
		// Input is trimmed before checking, so leading or trailing spaces in the password are
		// dropped before it is sent.
		phone = etPhone.getText().toString().trim();
		pass = etPass.getText().toString().trim();

		// Checks run in order and stop at the first failure, so only one dialog appears even if
		// several fields are wrong.
		if (TextUtils.isEmpty(phone)) {
			FastDialogUtils.getInstance().createSingleButtonDialog(mContext,
					"手机号不能为空");
			return false;
		} else if (!Tools.validatePhone(phone)) {
			FastDialogUtils.getInstance().createSingleButtonDialog(mContext,
					"手机号格式不正确");
			return false;
		} else if (TextUtils.isEmpty(pass)) {
			FastDialogUtils.getInstance().createSingleButtonDialog(mContext,
					"密码不能为空");
			return false;
		} else if (pass.length() > 16 || pass.length() < 6) {
			FastDialogUtils.getInstance().createSingleButtonDialog(mContext,
					"密码长度应该为6-16位");
			return false;
		}

		return true;

	}

	@Override
	public void setTitleText(String textTitle) {
		super.setTitleText(textTitle);
	}

	/**
	 * 用户登陆请求
	 */
	private <T> void loginRequest() {
		// The progress dialog stays up until one of the callbacks stops it.
		mDialogHelper.startProgressDialog();
		mDialogHelper.setDialogMessage("正在登录...");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", pass);

		ApiClient.getCustomApiClient(null).customPostMethod(
				"/api/login", params, new Callback<BaseData<T>>() {

					@Override
					public void success(BaseData<T> baseData, Response response) {
						mDialogHelper.stopProgressDialog();
						if (baseData != null) {
							// Success needs both the flag and a non-null data object; a true flag
							// with null data does nothing beyond closing the progress dialog.
							if (baseData.flag && baseData.data != null) {
								showToast("登录成功");
								// The token is stored only when non-empty, so a previous token is
								// kept when the server sends none.
								if (!TextUtils.isEmpty(baseData.data.Token)) {
									UserInfoUtil.getInstance(
											LoginActivity.this).setToken(
											baseData.data.Token);
								}
								UserInfoUtil.getInstance(LoginActivity.this)
										.setCurrentUser(baseData.data.user);
								// Runs after setCurrentUser, because initJpush reads the user back
								// from UserInfoUtil to get its alias.
								initJpush();
								// When unchecked, null values are stored so the next init shows an
								// empty form.
								if (isAgree) {
									UserInfoUtil.getInstance(
											LoginActivity.this).setLastUser(
											phone, pass);
								} else {
									UserInfoUtil.getInstance(
											LoginActivity.this).setLastUser(
											null, null);
								}
								finish();
							} else {
								showError(baseData.message);
							}
						}
					}

					@Override
					protected Object clone() throws CloneNotSupportedException {
						return super.clone();
					}

					@Override
					public void failure(RetrofitError error) {
						mDialogHelper.stopProgressDialog();
						showToast(error.toString());
					}
				});
	}

	/**
	 * 请求第三方登录
	 * 
	 * @param platformName
	 *            要登录的平台
	 */
	private void requestThreeLogin(final String platformName) {
		// The SDK is initialised before getPlatform is called for the chosen platform.
		ShareSDK.initSDK(this);
		final Platform mPlatform = ShareSDK.getPlatform(this, platformName);
		// Passing false to SSOSetting asks the platform for single sign-on through its client
		// where possible.
		mPlatform.SSOSetting(false);
		mPlatform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(final Platform platform, int action, Throwable throwable) {

				// SDK callbacks may come on a background thread, so UI work is posted to the main
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						showToast("调用第三方平台登录失败");
						// Removing the stored account makes the next attempt authorise again.
						platform.removeAccount();
					}
				});

			}

			@Override
			public void onComplete(final Platform platform, final int action,
					final HashMap<String, Object> hashMap) {
				runOnUiThread(new Runnable() {
					public void run() {
						showToast("调用第三方平台登录成功");

						// Only the user-profile action leads to the server login; other completed
						// actions just show the toast.
						if (action == Platform.ACTION_USER_INFOR) {
							String threeFrom = null;
							String threeUid = platform.getDb().getUserId();
							String userName = platform.getDb().getUserName();
							String faceImage = platform.getDb().getUserIcon();
							String birthday = null;
							String age = null;
							String city = null;
							String sex = platform.getDb().getUserGender();

							// Each platform reports some fields in its own map: the city is read
							// only for QQ, and for WeChat the "sex" value "1" maps to 男 and any
							// other value to 女.
							if (platformName.equals(QQ.NAME)) {
								threeFrom = "QQ";
								city = hashMap.get("city").toString();
							} else if (platformName.equals(Wechat.NAME)) {
								threeFrom = "WECHAT";
								String gender = hashMap.get("sex").toString();
								if (gender.equals("1")) {
									sex = "男";
								} else {
									sex = "女";
								}
							}
							threeLogin(threeFrom, threeUid, userName, faceImage,
									birthday, age, city, sex);
						}
					}
				});

			}

			@Override
			public void onCancel(Platform platform, int action) {
				// Runs on the callback's own thread, unlike onError and onComplete.
				showToast("调用第三方平台登录已取消");

			}
		});

		// Passing null asks for the authorised user's own profile, which arrives in onComplete.
		mPlatform.showUser(null);

	}

	/**
	 * 第三方登录请求
	 * 
	 * @param threeFrom
	 *            第三方类型
	 * @param threeUid
	 *            第三方平台的id
	 * @param userName
	 *            第三方平台的用户名字
	 * @param headImage
	 *            第三方平台的用户头像
	 * @param birthday
	 *            出生年月
	 * @param age
	 *            年龄
	 * @param city
	 *            城市
	 * @param sex
	 *            性别
	 */
	private <T> void threeLogin(String threeFrom, String threeUid,
			String userName, String headImage, String birthday, String age,
			String city, String sex) {
		mDialogHelper.startProgressDialog();
		mDialogHelper.setDialogMessage("正在登录...");

		// Birthday and age are always null from requestThreeLogin, and city is null except for QQ,
		// so those entries carry null values.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("threeFrom", threeFrom);
		params.put("threeUid", threeUid);
		params.put("userName", userName);
		params.put("faceImage", headImage);
		params.put("birthday", birthday);
		params.put("age", age);
		params.put("city", city);
		params.put("sex", sex);

		ApiClient.getCustomApiClient(null).customPostMethod(
				"/api/three/login", params, new Callback<BaseData<T>>() {

					@Override
					public void success(BaseData<T> baseData, Response response) {
						mDialogHelper.stopProgressDialog();

						if (baseData != null) {
							// Unlike loginRequest, only the flag is checked before baseData.data
							// is read.
							if (baseData.flag) {
								showToast("登录成功");
								if (!TextUtils.isEmpty(baseData.data.Token)) {
									UserInfoUtil.getInstance(
											LoginActivity.this).setToken(
											baseData.data.Token);
								}
								UserInfoUtil.getInstance(LoginActivity.this)
										.setCurrentUser(baseData.data.user);
								initJpush();

								// Third-party login never saves the last user, so the phone form
								// is not changed by it.
								finish();
							} else {
								showError(baseData.message);
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						mDialogHelper.stopProgressDialog();
						showToast("登录失败");
					}
				});

	}

	private void initJpush() {

		// Nothing is registered when no user is stored.
		UserBean user = UserInfoUtil.getInstance(this).getCurrentUser();
		
		if (user != null) {
			// 推送可用
			JPushInterface.resumePush(this);

			// 设置别名
			JPushInterface.setAliasAndTags(getApplicationContext(),
					user.alias, null, new TagAliasCallback() {

						@Override
						public void gotResult(int responseCode, String alias,
								Set<String> tags) {

							switch (responseCode) {
							// 0 means the alias was set; only this case shows a toast, the others
							// only log.
							case 0:
								String logs = "Set tag and alias success";
								showToast(logs);
								Log.i("TAG", logs);
								break;

							// As the log text says, 6002 is a timeout and can be retried after 60
							// seconds; nothing here retries it automatically.
							case 6002:
								logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
								Log.i("TAG", logs);
								break;

							default:
								logs = "Failed with errorCode = " + responseCode;
								Log.e("TAG", logs);
								break;
							}

						}
					});
		}

	}
}
