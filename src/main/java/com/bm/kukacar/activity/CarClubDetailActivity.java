/*
 * Shows one car club entry picked by an int type and a string id from the launching Intent. init
 * checks the type against CarClubAcitivity.SRC_FILTER_DATA, picks the visible counters, sets up
 * the WebView and calls getData. On success getData stores the entry in mBean and calls
 * updateView, which fills the cover, counters, time and an HTML page built around the entry's
 * content. Taps on like, comment, subscribe and the extend button first require a login, then post
 * to the server or open another screen, and a token in any successful response replaces the stored
 * one. After each page load a script binds the images to openProduct, which opens a product detail
 * screen.
 */
package com.bm.kukacar.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.CarClubItemBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.utils.constant.URLs;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 车友会详情界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class CarClubDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra keys: DETAIL_TYPE is an int index into CarClubAcitivity.SRC_FILTER_DATA, and
	 * DETAIL_ID is the string sent as id or newsId in every request here.
	 */
	public static final String DETAIL_TYPE = "detail_type";
	public static final String DETAIL_ID = "detail_id";

	private TextView mTvSubscribe;
	private TextView mTvExtend;
	private TextView mTvZan;
	private TextView mTvAppraise;
	private TextView mTvTime;
	private ImageView mIvLogo;
	private WebView mWebView;

	/**
	 * type drives the title, the visible counters, what the extend button does and the comment
	 * category; id is taken unchanged from the Intent.
	 */
	private int type;
	private String id;

	/**
	 * Null until getData succeeds; the methods that read it test for null, so taps before loading
	 * are ignored or answered with a toast.
	 */
	private CarClubItemBean mBean;

	@Override
	public int inflateContentView() {
		return R.layout.activity_carclub_detail_layout;
	}

	@Override
	public void findViews() {
		mIvLogo = (ImageView) findViewById(R.id.iv_logo);
		mTvZan = (TextView) findViewById(R.id.tv_dianzan_number);
		mTvAppraise = (TextView) findViewById(R.id.tv_look_number);
		mTvSubscribe = (TextView) findViewById(R.id.tv_dingyue_number);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mWebView = (WebView) findViewById(R.id.wv_detail_content);
		mTvExtend = (TextView) findViewById(R.id.tv_extend);
	}

	@Override
	public void init() {
		// A missing type arrives as -1; -1 and any index at or past the end of SRC_FILTER_DATA end
		// the screen with an exception before any view is set up.
		type = getIntent().getIntExtra(DETAIL_TYPE, -1);
		id = getIntent().getStringExtra(DETAIL_ID);
		if (type == -1 || type >= CarClubAcitivity.SRC_FILTER_DATA.length) {
			throw new IllegalArgumentException("详情类型错误");
		}

		// The title is the filter label at the type index; type 2 replaces it with its own title
		// below.
		setTitleText(CarClubAcitivity.SRC_FILTER_DATA[type]);
		// Type 0 shows subscribe, like, comment and time; type 1 swaps subscribe for the sign-up
		// button; type 2 shows only like and comment. Views not set here keep the visibility the
		// layout gives them.
		switch (type) {
		case 0:
			mTvSubscribe.setVisibility(View.VISIBLE);
			mTvZan.setVisibility(View.VISIBLE);
			mTvAppraise.setVisibility(View.VISIBLE);
			mTvTime.setVisibility(View.VISIBLE);
			break;
		case 1:
			mTvExtend.setVisibility(View.VISIBLE);
			mTvZan.setVisibility(View.VISIBLE);
			mTvAppraise.setVisibility(View.VISIBLE);
			mTvTime.setVisibility(View.VISIBLE);
			mTvExtend.setText("我要报名");
			break;
		case 2:
			setTitleText("活动详情");
			mTvExtend.setVisibility(View.GONE);
			mTvZan.setVisibility(View.VISIBLE);
			mTvAppraise.setVisibility(View.VISIBLE);
			break;
		}

		// The WebView, with its page-finished hook, must be ready before getData can reach
		// updateView and load content.
		initWebView();

		getData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initWebView() {

		// Cached content is used whenever present, even if stale; the network is used only when
		// nothing is cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setClickable(true);
		mWebView.getSettings().setBuiltInZoomControls(false);// 不显示缩放按钮
		mWebView.getSettings().setDisplayZoomControls(false);// 隐藏缩放按钮

		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setHorizontalScrollBarEnabled(false);
		// JavaScript must be on for the injected image script and the bridge object below to work.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// Page script reaches the bridge as window.imagelistner, the name the injected script
		// calls.
		mWebView.addJavascriptInterface(new JavascriptInterface(this),
				"imagelistner");// 与js交互
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// html加载完成之后，添加监听图片的点击js函数
				super.onPageFinished(view, url);
				// Images exist in the DOM only once the page is loaded, so the click script is
				// injected again after every load.
				addImageClickListener();
			}
		});
	}

	/**
	 * 注入js函数监听
	 */
	private void addImageClickListener() {
		// Sets onclick on every img element; a click passes that image's data-id attribute value
		// to openProduct as the product id.
		mWebView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "          window.imagelistner.openProduct(this.attributes['data-id'].nodeValue);"
				+ "    }  " + "}" + "})()");
	}

	/**
	 * js通信接口
	 */
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * The annotation exposes the method to page JavaScript; WebView calls it on a background
		 * thread, not the UI thread.
		 */
		@android.webkit.JavascriptInterface
		public void openProduct(String id) {
			Intent intent = new Intent(context, ProductDetailInfoActivity.class);
			// The id from the page is passed on unchanged under "product_id".
			intent.putExtra("product_id", id);
			startActivity(intent);
		}

	}

	@Override
	public void addListeners() {
		mTvZan.setOnClickListener(this);
		mTvAppraise.setOnClickListener(this);
		mTvExtend.setOnClickListener(this);
		mTvSubscribe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A logged-out user is sent to login instead of any of the four actions.
		if (!UserInfoUtil.getInstance(this).isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}

		switch (v.getId()) {
		case R.id.tv_dianzan_number:
			onDianZan();
			break;
		case R.id.tv_look_number:
			onAppraise();
			break;
		case R.id.tv_dingyue_number:
			onSubscribe();
			break;
		// For type 1 the extend button opens the sign-up phone dialog.
		case R.id.tv_extend:
			if (type == 1) {
				// 我要报名
				toSignUp();
			}else if (type == 2) {
			}
			break;
		}
	}

	private void updateView() {
		if (mBean != null) {
			// The cover path is appended to a fixed server prefix; the default icon shows while
			// loading and on error.
			PicassoFactory.createPicasso(this)
					.load("http://203.0.113.10/kuka/" + mBean.cover)
					.placeholder(R.mipmap.default_icon)
					.error(R.mipmap.default_icon).into(mIvLogo);
			mTvZan.setText(String.valueOf(mBean.likeCount));
			mTvAppraise.setText(String.valueOf(mBean.commentCount));
			mTvTime.setText(Tools.getTime2(mBean.postDate));
			// Empty content leaves the WebView blank.
			if (!TextUtils.isEmpty(mBean.context)) {
				
				String html = mBean.context;
				
				// The head adds a mobile viewport with zoom off, plus CSS that pads the body, sets
				// its background and caps images at the view width, matching the SINGLE_COLUMN
				// layout set in initWebView.
				String head = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"><meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\"><meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">"
						+ "body { font-family: Arial,\"microsoft yahei\",Verdana; padding:0;\tmargin:0; font-size:12px; color:#000; background: #fff4cd; overflow-x:hidden; }"
						+ "body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span { "
						+ "-webkit-text-size-adjust: none"
						+ "}h1,h2,h3,h4,h5,h6 { font-weight:normal; }applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {"
						+ "\tpadding: 0;\tmargin: 0;\tborder: none}img {padding:0; margin:0; vertical-align:top; border: none}li,ul {"
						+ "list-style: none outside none; padding: 0; margin: 0}input[type=text],select {"
						+ "-webkit-appearance:none; -moz-appearance: none;"
						+ " margin:0; padding:0; background:none; border:none;"
						+ " font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}"
						+ "body { width:100%; padding:10px; box-sizing:border-box;}"
						+ "p { color:#666; line-height:1.6em;} "
						+ "img { max-width:100%; width:auto !important; height:auto !important;}"
						+ "</style>" + "</head><body>";
				String end = "</body></html>";

				mWebView.setBackgroundResource(R.color.btn_yellow);
				// The base URL lets relative image and link paths in the content resolve against
				// the server.
				mWebView.loadDataWithBaseURL(URLs.server("http://203.0.113.10/kuka/"),
						head + html + end, "text/html", "utf-8", null);

			}
		}
	}

	// 点赞更新界面
	private void updateDianZanStatus() {
		if (mBean != null) {
			// isLike 1 means liked, and any other value counts as not liked. The flag flips
			// between 1 and 2, and the shown count moves by one: 5 with isLike 1 becomes 4 with
			// isLike 2. The count is parsed back from the TextView, so updateView must already
			// have written a number there.
			if (mBean.isLike == 1) {// 已经点赞
				mBean.isLike = 2;
				mTvZan.setText(String.valueOf(Integer.valueOf(mTvZan.getText()
						.toString()) - 1));
				showToast("取消点赞");
			} else {
				mBean.isLike = 1;
				mTvZan.setText(String.valueOf(Integer.valueOf(mTvZan.getText()
						.toString()) + 1));
				showToast("点赞成功");
			}
		}
	}

	// 订阅更新界面
	private void updateTakeStatus() {
		if (mBean != null) {
			// Same toggle for subscriptions, but only the flag and a toast change; no counter text
			// is updated.
			if (mBean.isTake == 1) {// 已经订阅
				mBean.isTake = 2;
				showToast("取消订阅");
			} else {
				mBean.isTake = 1;
				showToast("订阅成功");
			}

		}
	}

	private void onAppraise() {
		if (mBean != null) {
			Intent intent = new Intent(this, AppraiseAcitivty.class);
			// The type picks the comment category; the id and title tell the comment screen which
			// entry it is for.
			if (type == 0) {
				intent.putExtra("appraise_type", AppraiseAcitivty.APPRAISE_TYPE_CAR_ENCYCLOPEDIA);
			} else if (type == 1) {
				intent.putExtra("appraise_type", AppraiseAcitivty.APPRAISE_TYPE_SPORT_ACTIVITIES);
			} else if (type == 2) {// 活动详情
				intent.putExtra("appraise_type", AppraiseAcitivty.APPRAISE_TYPE_SALE_PROMOTION);
			}
			intent.putExtra("appraise_id", id);
			intent.putExtra("appraise_des", mBean.title);
			startActivity(intent);
		}
	}

	private void onDianZan() {
		// Both callbacks stop the dialog before anything else, so it closes whatever the outcome.
		mDialogHelper.startProgressDialog();
		mDialogHelper.setDialogMessage("正在操作...");
		HashMap<String, String> params = new HashMap<>();
		params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
		params.put("newsId", id);
		ApiClient.getCustomApiClient(null).customPostMethod(
				"/api/newsinfo/like", params,
				new Callback<BaseData<Object>>() {

					@Override
					public void success(BaseData<Object> baseData,
							Response response) {
						mDialogHelper.stopProgressDialog();
						if (baseData != null) {
							if (baseData.flag) {// 成功
								// A token in the response replaces the stored one for later
								// requests.
								if (baseData.data != null
										&& !TextUtils
												.isEmpty(baseData.data.Token)) {
									UserInfoUtil.getInstance(
											CarClubDetailActivity.this).setToken(
											baseData.data.Token);
								}
								updateDianZanStatus();
							} else {
								// A false flag shows the server message and leaves the like state
								// and count unchanged.
								showError(baseData.message);
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						mDialogHelper.stopProgressDialog();
						showToast("操作失败");
					}
				});
	}

	private void onSubscribe() {
		// Same request and callback flow as onDianZan, against the take endpoint, ending in
		// updateTakeStatus.
		mDialogHelper.startProgressDialog();
		mDialogHelper.setDialogMessage("正在操作...");
		HashMap<String, String> params = new HashMap<>();
		params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
		params.put("newsId", id);
		ApiClient.getCustomApiClient(null).customPostMethod(
				"/api/newsinfo/take", params,
				new Callback<BaseData<Object>>() {

					@Override
					public void success(BaseData<Object> baseData,
							Response response) {
						mDialogHelper.stopProgressDialog();
						if (baseData != null) {
							if (baseData.flag) {// 成功
								if (baseData.data != null
										&& !TextUtils
												.isEmpty(baseData.data.Token)) {
									UserInfoUtil.getInstance(
											CarClubDetailActivity.this).setToken(
											baseData.data.Token);
								}
								updateTakeStatus();
							} else {
								showError(baseData.message);
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						mDialogHelper.stopProgressDialog();
						showToast("操作失败");
					}
				});
	}

	private void toSignUp() {
		// Without a phone number only a toast appears. With one, the dialog's confirm button opens
		// the dialer with the number filled in, and the user still places the call.
		if (mBean != null && !TextUtils.isEmpty(mBean.phone)) {
			FastDialogUtils.getInstance().createCustomDialog(this, "拨号",
					mBean.phone, "取消", "拨打", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("tel:" + mBean.phone);
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(it);
						}
					});
		} else {
			showToast("暂无联系方式");
		}
	}

	private void getData() {
		mDialogHelper.startProgressDialog();
		HashMap<String, String> params = new HashMap<>();
		params.put("id", id);
		params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
		ApiClient.getCustomApiClient(null).customPostMethod(
				"/api/newsinfo/detail", params,
				new Callback<BaseData<Object>>() {

					@Override
					public void success(
							BaseData<Object> baseData,
							Response response) {
						mDialogHelper.stopProgressDialog();
						if (baseData != null) {
							if (baseData.flag) {
								if (baseData.data != null
										&& !TextUtils
												.isEmpty(baseData.data.Token)) {
									UserInfoUtil.getInstance(
											CarClubDetailActivity.this).setToken(
											baseData.data.Token);
								}
							}
							// The entry is read whatever the flag says, so a response with flag
							// false that still has an entry is shown; a response without one shows
							// the server message.
							if (baseData.data != null
									&& baseData.data.newsinfo != null) {
								mBean = baseData.data.newsinfo;
								updateView();
							} else {
								showError(baseData.message);
							}
						}

					}

					@Override
					public void failure(RetrofitError error) {
						mDialogHelper.stopProgressDialog();
						// mBean stays null after a failure, so later taps on comment or sign-up
						// are ignored or answered with a toast.
						showToast("获取数据失败");
					}
				});
	}

}
