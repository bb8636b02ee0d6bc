/*
 * Shows one product's details: a looping image carousel, the title, the price, an optional
 * calculator that turns points into cash, and an HTML description in a WebView, with buttons to
 * add the product to the cart or buy it at once. The product comes from the server when the
 * launching intent carries PRODUCT_ID, or otherwise from a serialized MallBean in the
 * "productInfo" extra. Either way it is stored in mallBean, and initView() fills the screen from
 * it. mHandler drives the carousel by reposting a NEXT_PAGE_CODE message to itself, and
 * onDestroy() removes the pending message. The cart and buy-now requests send the stored token and
 * the product id, and save any new token the server returns.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.CarouselAdvertAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.CarouselAdvertBean;
import com.bm.kukacar.bean.MallBean;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.utils.constant.URLs;
import com.bm.kukacar.views.indicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//商品详情
@SuppressWarnings("WeakerAccess")
public class ProductDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private IconPageIndicator mPageIndicator;
    private TextView tvGwc, tvExChange;
    private RelativeLayout rlRight;
    /**
     * Guards the carousel loop. startLoopCarousel() sets it once so that a second call cannot
     * queue a second chain of page messages, and the handler checks it before each advance.
     */
    private boolean isCarouselFlag;
    private ImageView ivIcon;
    public static final int NEXT_PAGE_CODE = 0;
    private Handler mHandler;
    private CarouselAdvertAdapter mAdapter;
    private ArrayList<CarouselAdvertBean> mAdvertList = new ArrayList<>();
    private TextView mTvTitle, mTvIntegral, mTvMoney, mTvRequiredMoney, mEditIntegral;
    private View mLlIntegral,mLlMoneyAndIntegral;
    /**
     * The product on screen, null until the intent supplies it or getData() succeeds. The cart,
     * buy-now and points calculations do nothing while it is null.
     */
    private MallBean mallBean;
    /**
     * Intent extra key for a product id. When it is present and not empty, the detail is fetched
     * from the server instead of read from the "productInfo" extra.
     */
    public static final String PRODUCT_ID = "product_id";
    private WebView webView;

    @Override
    public int inflateContentView() {
        return R.layout.activity_product_detail_info;
    }

    @Override
    public void findViews() {
        mViewPager = (ViewPager) findViewById(R.id.vp_advert);
        mPageIndicator = (IconPageIndicator) findViewById(R.id.ipv_advert);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvGwc = (TextView) findViewById(R.id.tv_add);
        tvExChange = (TextView) findViewById(R.id.tv_exchange);
        rlRight = (RelativeLayout) findViewById(R.id.rl_right_operate);
        webView = (WebView) findViewById(R.id.webView);
        mTvIntegral = (TextView) findViewById(R.id.tv_integration);
        mTvMoney = (TextView) findViewById(R.id.tv_price);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mEditIntegral = (EditText) findViewById(R.id.edit_jifen);
        mTvRequiredMoney = (TextView) findViewById(R.id.tv_extend_price);
        mLlIntegral = findViewById(R.id.ll_jifen);
        mLlMoneyAndIntegral= findViewById(R.id.ll_price1);
    }

    @Override
    public void init() {
        setTitleText("商品详情");
        // Logged-in users see their point balance, formatted by Tools.getFloatDotStr, in the right
        // area of the title bar; tapping that area opens IntegralDetailActivity.
        if (UserInfoUtil.getInstance(this).isLogin()) {
            setRightOperateText(Tools.getFloatDotStr(UserInfoUtil.getInstance(this).getCurrentUser().point) + "积分");
            ivIcon.setVisibility(View.VISIBLE);
        } else {
            ivIcon.setVisibility(View.GONE);
            hideTvRightOperate();
        }
        // Each NEXT_PAGE_CODE message moves the pager one page forward and schedules the next
        // message 2000 ms later. After startLoopCarousel() sends the first one, the pages advance
        // every two seconds while isCarouselFlag stays true.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case NEXT_PAGE_CODE:
                        if (isCarouselFlag && mViewPager != null) {
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                            mHandler.sendEmptyMessageDelayed(NEXT_PAGE_CODE, 2000);
                        }
                        break;
                }
            }
        };

        // The adapter and indicator wrap mAdvertList itself, so initView() only adds items and
        // notifies them. Both must be attached before any data arrives.
        mAdapter = new CarouselAdvertAdapter(this, mAdvertList, true);
        mViewPager.setAdapter(mAdapter);
        mPageIndicator.setViewPager(mViewPager);
        String productId = getIntent().getStringExtra(PRODUCT_ID);
        if (!TextUtils.isEmpty(productId)) {
            getData(productId);
        } else {
            mallBean = (MallBean) getIntent().getSerializableExtra("productInfo");
            initView();
        }
    }

    @Override
    public void addListeners() {
        tvExChange.setOnClickListener(this);
        tvGwc.setOnClickListener(this);
        rlRight.setOnClickListener(this);
        mEditIntegral.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRequiredMoney();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the points-detail case sets intent. The other cases start their own screens or
        // requests, and the null check below skips them.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tv_add:
                if (UserInfoUtil.getInstance(this).isLogin()) {
                    // The progress dialog opens only when there is a product, because
                    // doHttpAddShoppingCart() sends no request when mallBean is null, and only its
                    // callbacks close the dialog.
                    if (mallBean != null) {
                        mDialogHelper.startProgressDialog();
                        mDialogHelper.setDialogMessage("正在加入购物车请稍后...");
                    }
                    doHttpAddShoppingCart();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_exchange:
                buyNow();
                break;
            case R.id.rl_right_operate:
                intent = new Intent(this, IntegralDetailActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    private void initView() {
        if (mallBean != null) {
            if (mallBean.images != null) {
                // The images field is a comma-separated list. For example, "a.jpg,b.jpg" becomes
                // two carousel items with ids "1" and "2"; the adapter and indicator are then
                // refreshed and the loop started.
                String[] images = mallBean.images.split(",");
                if (images.length > 0) {
                    for (int i = 0; i < images.length; i++) {
                        mAdvertList.add(new CarouselAdvertBean(String.valueOf(i + 1), images[i]));
                    }
                    mAdapter.notifyDataSetChanged();
                    mPageIndicator.notifyDataSetChanged();
                    startLoopCarousel();
                }
            }
            mTvTitle.setText(mallBean.title);
            // The same price fills the money label, the points label and the extra-cash label. The
            // extra-cash label starts as "+price" because no points have been entered yet, and
            // updateRequiredMoney() rewrites it as the user types.
            mTvMoney.setText("¥" + mallBean.price);
            mTvIntegral.setText(String.valueOf(mallBean.price));
            mTvRequiredMoney.setText("+" + mallBean.price);
            // The points rows are made visible only when isPoint is the string "1"; otherwise they
            // keep the visibility set in the layout.
            if("1".equals(mallBean.isPoint)){
                mLlIntegral.setVisibility(View.VISIBLE);
                mLlMoneyAndIntegral.setVisibility(View.VISIBLE);
            }
            // The product's context HTML is wrapped in a full page with a mobile viewport and
            // styles that limit images to the page width. The page is loaded with JavaScript
            // enabled and the server as its base URL, so relative links and images in the
            // description resolve against it.
            String header = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"><meta content=\"yes\" name=\"apple-mobile-web-app-capable\"><meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\"><meta content=\"telephone=no\" name=\"format-detection\"><style type=\"text/css\">body { font-family: Arial,\"microsoft yahei\",Verdana; padding:0;\tmargin:0px 0px 0px 0px; font-size:14px; color:#000; background: #fff4cd; overflow-x:hidden; }" +
                    "body,div,fieldset,form,h1,h2,h3,h4,h5,h6,html,p,span { -webkit-text-size-adjust: none}h1,h2,h3,h4,h5,h6 { font-weight:normal; }applet,dd,div,dl,dt,h1,h2,h3,h4,h5,h6,html,iframe,img,object,p,span {\tpadding: 0;\tmargin: 15px 0px 0px 0px;\tborder: none}img {padding:0; margin:0; vertical-align:top; border: none}li,ul {list-style: none outside none; padding: 0; margin: 0}" +
                    "input[type=text],select {-webkit-appearance:none; -moz-appearance: none; margin:0; padding:0; background:none; border:none; font-size:14px; text-indent:3px; font-family: Arial,\"microsoft yahei\",Verdana;}body { width:100%; padding:10px; box-sizing:border-box;}p { color:#666; line-height:1.6em;} img { max-width:100%; width:auto !important; height:auto !important;}</style></head><body>";
            String foot = "</body></html>";
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL(URLs.server("http://203.0.113.10/kuka/"), header + mallBean.context + foot, "text/html", "UTF-8", "");
        }
    }

    //更新抵扣现金的
    private void updateRequiredMoney() {

        // Entered points count one for one as cash: with a price of 100, an input of 30 gives
        // "+70.0", an input of 150 gives "+0", and an empty field counts as 0. Non-numeric input
        // or a null mallBean throws inside the try, so the label keeps its previous text.
        try {
            String input = mEditIntegral.getText().toString().trim();
            double integral = TextUtils.isEmpty(input) ? 0 : Double.valueOf(input)*1.0;
            double remaining = mallBean.price - integral;
            if (remaining > 0) {
                mTvRequiredMoney.setText("+" + remaining);
            } else {
                mTvRequiredMoney.setText("+0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startLoopCarousel() {
        // Returns without scheduling when there are no images or a loop is already running, so
        // repeated calls never add a second chain of messages.
        if (mAdvertList == null || mAdvertList.size() == 0 || isCarouselFlag) {
            return;
        }
        isCarouselFlag = true;
        mHandler.sendEmptyMessageDelayed(NEXT_PAGE_CODE, 2000);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message ends the self-reposting chain, so the handler no longer
        // moves the pager after the activity is destroyed.
        mHandler.removeMessages(NEXT_PAGE_CODE);
        super.onDestroy();
    }

    //	加入购物车
    private <T> void doHttpAddShoppingCart() {
        if (mallBean != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
            params.put("productId", mallBean.id);
            ApiClient.getCustomApiClient(null).customPostMethod("/api/cartItem/add", params, new Callback<BaseData<T>>() {
                @Override
                public void success(BaseData<T> baseData, Response response) {
                    mDialogHelper.stopProgressDialog();
                    // The server may return a fresh token, which replaces the stored one before
                    // the confirmation dialog appears. A false flag shows the server's message
                    // instead.
                    if (baseData.flag) {
                        if (baseData.data != null && baseData.data.Token != null) {
                            UserInfoUtil.getInstance(ProductDetailInfoActivity.this).setToken(baseData.data.Token);
                        }
                        FastDialogUtils.getInstance().createSingleButtonDialog(ProductDetailInfoActivity.this, "提示", "加入购物车成功", "确认");
                    } else {
                        showError(baseData.message);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mDialogHelper.stopProgressDialog();
                    showToast("获取数据失败");
                }
            });
        }
    }

    //获得详情
    private <T> void getData(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        // Both callbacks close the dialog opened here. A reply without data.product leaves
        // mallBean null, so the screen stays empty apart from the toast.
        mDialogHelper.startProgressDialog();
        ApiClient.getCustomApiClient(null).customPostMethod("/api/product/detail", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.data != null && baseData.data.product != null) {
                    mallBean = baseData.data.product;
                    initView();
                } else {
                    showToast("获得商品详情失败");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
                showToast("获得商品详情失败");
            }
        });
    }

    private <T> void buyNow() {
        if (mallBean != null) {
            if (!UserInfoUtil.getInstance(this).isLogin()) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
                params.put("productId", mallBean.id);
                mDialogHelper.startProgressDialog();
                // When the reply carries cartItems2, it is wrapped in a one-item list under
                // "orderList" and passed to ConfirmOrderActivity. A null reply only closes the
                // dialog, and a false flag or missing data shows the server's message.
                ApiClient.getCustomApiClient(null).customPostMethod("/api/cartItem/buynow", params, new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData<T> baseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (baseData != null) {
                            if (baseData.flag && baseData.data != null) {
                                if (!TextUtils.isEmpty(baseData.data.Token)) {
                                    UserInfoUtil.getInstance(ProductDetailInfoActivity.this).setToken(baseData.data.Token);
                                }
                                if (baseData.data.cartItems2 != null) {
                                    Intent intent = new Intent(ProductDetailInfoActivity.this, ConfirmOrderActivity.class);
                                    ArrayList<ShoppingCartBean> selectedList = new ArrayList<ShoppingCartBean>();
                                    selectedList.add(baseData.data.cartItems2);
                                    intent.putExtra("orderList", selectedList);
                                    startActivity(intent);
                                }
                            } else {
                                showError(baseData.message);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                        showToast("立即购买失败");
                    }
                });
            }
        }
    }

}
