/*
 * Shows one used car passed as a serialized BuyCarBean under the extra "buycarBean". Its
 * comma-separated image URLs feed an auto-advancing ViewPager carousel, its fields fill the text
 * views, and its HTML description is wrapped in a styled page and rendered in a WebView. init must
 * create mHandler and attach the adapter before getData runs, because getData notifies the adapter
 * and starts the carousel loop. The confirm button offers to dial the seller's phone.
 */
package com.bm.kukacar.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.CarouselAdvertAdapter;
import com.bm.kukacar.bean.BuyCarBean;
import com.bm.kukacar.bean.CarouselAdvertBean;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.constant.URLs;
import com.bm.kukacar.views.indicator.IconPageIndicator;

import java.util.ArrayList;

public class UsedCarDetailInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Backing list for the carousel adapter; getData fills it once from the bean's images.
	 */
	private ArrayList<CarouselAdvertBean> mAdvertList = new ArrayList<>();
	private BuyCarBean buycarBean;
	private Button btnConfirm;
	private ViewPager mViewPager;
	private WebView webView;
	private String [] images;
	private CarouselAdvertAdapter mAdapter;
	private IconPageIndicator mPageIndicator;
	/**
	 * Set when the loop starts, so startLoopCarousel never starts a second chain of messages.
	 */
	private boolean isCarouselFlag;
	/**
	 * Message code for advancing the carousel; each handled message posts the next one.
	 */
	public static final int NEXT_PAGE_CODE = 0;
	private TextView tvPrice,tvPinPai,tvLiCheng,tvBianSu,tvPaiLiang;
	private Handler mHandler;

	
	@Override
	public int inflateContentView() {
		return R.layout.activity_used_car_info;
	}

	@Override
	public void findViews() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		webView = (WebView) findViewById(R.id.webView);
		mViewPager = (ViewPager) findViewById(R.id.vp_advert);
		mPageIndicator = (IconPageIndicator) findViewById(R.id.ipv_advert);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvPinPai = (TextView) findViewById(R.id.tv_pinpai);
		tvLiCheng=(TextView) findViewById(R.id.tv_licheng);
		tvBianSu=(TextView) findViewById(R.id.tv_biansu);
		tvPaiLiang=(TextView) findViewById(R.id.tv_pailiang);
		
	}

	@Override
	public void init() {
		setTitleText("二手车买卖");
		buycarBean=(BuyCarBean) getIntent().getSerializableExtra("buycarBean");
		// Each NEXT_PAGE_CODE message moves forward one page and posts the next in 2000 ms, so one
		// start gives a page change every 2 seconds until the messages are removed.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case NEXT_PAGE_CODE:
					if(isCarouselFlag && mViewPager != null){
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
						mHandler.sendEmptyMessageDelayed(NEXT_PAGE_CODE, 2000);
					}
					break;

				default:
					break;
				}
			}
		};
		// The adapter and indicator are attached here, before getData and setInfo, because both of
		// those use the views this sets up.
		initWebView();
		mAdapter = new CarouselAdvertAdapter(this, mAdvertList, true);
		mViewPager.setAdapter(mAdapter);
		mPageIndicator.setViewPager(mViewPager);

		getData();
		setInfo();
	}


	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initWebView() {
		// Cached content is used when present, and the network only when it is not.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
		webView.setClickable(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadsImagesAutomatically(true);
	}
	
	@Override
	public void addListeners() {
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			callPhone();
			break;
		}
	}
	private void callPhone() {
		// 拨打电话
		if(buycarBean!=null&&!TextUtils.isEmpty(buycarBean.phone)){
			// The dialog shows the number. Its listener opens the dialer with a tel: URI filled
			// in; ACTION_DIAL lets the user place the call rather than calling directly.
			FastDialogUtils.getInstance().createCustomDialog(
					this, "拨号", buycarBean.phone, "取消", "拨打", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("tel:"
									+ buycarBean.phone);
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
						}
					});
		}else{
			// Shown when there is no bean or the phone field is empty.
			showToast("暂无联系方式");
		}

	}
	
	/**
	 * 开启轮播广告效果
	 */
	private void startLoopCarousel(){
		// Starts only when there is at least one image and the loop is not already running.
		if(mAdvertList != null && mAdvertList.size() != 0 && !isCarouselFlag){
			isCarouselFlag = true;
			mHandler.sendEmptyMessageDelayed(NEXT_PAGE_CODE, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the pending advance message so the handler stops touching the pager after the
		// screen is gone.
		mHandler.removeMessages(NEXT_PAGE_CODE);
		super.onDestroy();
	}
	

	private void getData(){
		if(buycarBean!=null){
			// For example, "a.jpg,b.jpg" gives two entries, one carousel page each.
			images=buycarBean.images.split(",");//截图的url
		}
		if(images.length>0){
			for(int i=0;i<images.length;i++){
				// Each page gets id index+1 as a string, so the two images above get "1" and "2".
				mAdvertList.add(new CarouselAdvertBean(String.valueOf(i+1),images[i]));
			}
		}
		// The indicator is refreshed with the adapter so its icons match the new page count.
		mAdapter.notifyDataSetChanged();
		mPageIndicator.notifyDataSetChanged();
		
		startLoopCarousel();
	}
	
	
	private void setInfo(){
		// For example, a price of 12.5 shows as "¥12.5万"; mileage gets the same 万 unit with 公里
		// after it.
		tvPrice.setText("¥"+buycarBean.price+"万");
		tvPinPai.setText(buycarBean.brand);
		tvLiCheng.setText(buycarBean.mileage+"万公里");
		tvBianSu.setText(buycarBean.gears);//变速控制方式
		tvPaiLiang.setText(buycarBean.cc);
		
		// Wraps the description as a full HTML page. The viewport fits the device width and
		// disables zoom, and the style caps images at 100% width.
		final String pre = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">"
				+ "<meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\">"
				+ "<meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">"
				+ "body { font-family: Arial,\"microsoft yahei\",Verdana; padding:0;\tmargin:0px 0px 0px 0px; font-size:14px; color:#000; background: #fff4cd; overflow-x:hidden; }"
				+ "body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span { -webkit-text-size-adjust: none}"
				+ "h1,h2,h3,h4,h5,h6 { font-weight:normal; }"
				+ "applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {\tpadding: 0;\tmargin: 15px 0px 0px 0px;\tborder: none}"
				+ "img {padding:0; margin:0; vertical-align:top; border: none}"
				+ "li,ul {list-style: none outside none; padding: 0; margin: 0}"
				+ "input[type=text],select {-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none; font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}"
				+ "body { width:100%; padding:10px; box-sizing:border-box;}"
				+ "p { color:#666; line-height:1.6em;} img { max-width:100%; width:auto !important; height:auto !important;}"
				+ "</style></head><body>";
		final String suf = "</body></html>";
		webView.getSettings().setJavaScriptEnabled(true);
		// Relative links and images in the description resolve against the server base URL from
		// URLs.server.
		webView.loadDataWithBaseURL(
				URLs.server("http://203.0.113.10/kuka/"),pre
						+ buycarBean.context + suf,
				"text/html", "UTF-8", "");
	}
	

}
