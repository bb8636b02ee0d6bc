/*
 * Shows the detail page of a yearly wash-car card: name, description, comment count, a carousel of
 * advert images, the first page of comments, a buy button and a dial icon. init binds the carousel
 * adapter, its indicator and the comment adapter to lists this activity owns, then calls getData.
 * getData shows a progress dialog and, one second later, fills the advert list, sets the texts and
 * starts a POST for five comments whose callback refills the comment list in place. init and
 * getData use the views bound in findViews, so findViews has to run before them.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.AppraiseAdapter;
import com.bm.kukacar.adapter.CarouselAdvertAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.AppraiseBean;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.CarouselAdvertBean;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.indicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * ClassName:WashCarCardActivity
 * 洗车卡界面
 */
public class WashCarCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvName;//洗车卡的名字
    private ScrollView mSvContain;//控制布局的滚动视图
    private ViewPager mViewPager;// 广告轮播的滚动图框
    private PageIndicator mPagerIndicator;//控制广告轮播的页数索引
    private CarouselAdvertAdapter mAdvertAdapter;//广告轮播的适配器
    /**
     * The carousel adapter is built on this list, so getData adds to it and then notifies both the
     * adapter and the indicator; each call of getData appends five entries rather than replacing
     * them.
     */
    private ArrayList<CarouselAdvertBean> mAdvertList = new ArrayList<>();
    private ListView mLvAppraise;//评论列表视图
    private AppraiseAdapter mAppraiseAdapter;//评论列表的适配器
    /**
     * The adapter holds this same list; getAppraiseData clears and refills it in place rather than
     * replacing it.
     */
    private ArrayList<AppraiseBean> mAppraiseList = new ArrayList<>();
    private TextView mTvBuy;//购买按钮

    private TextView mTvAppraiseNumber;//评论的总数量
    private ImageView mIvCallPhone;//点击拨打电话显示的图标
    private TextView mTvCardDes;//卡片的描述 具体使用介绍
    private TextView mTvMoreAppraise;//更多评论的按钮

    @Override
    public int inflateContentView() {
        return R.layout.activity_wash_car_card_layout;
    }

    @Override
    public void findViews() {
        mTvName = (TextView) findViewById(R.id.tv_name);
        mSvContain = (ScrollView) findViewById(R.id.sv_contain);
        mViewPager = (ViewPager) findViewById(R.id.vp_advert);
        mPagerIndicator = (PageIndicator) findViewById(R.id.ipv_advert);
        mTvAppraiseNumber = (TextView) findViewById(R.id.tv_appraise_number);
        mLvAppraise = (ListView) findViewById(R.id.lv_appraise);
        mTvBuy = (TextView) findViewById(R.id.tv_buy);
        mIvCallPhone = (ImageView) findViewById(R.id.iv_phone);
        mTvCardDes = (TextView) findViewById(R.id.tv_des);
        mTvMoreAppraise = (TextView) findViewById(R.id.tv_more_appraise);
    }

    @Override
    public void init() {
        setTitleText("500元洗车卡");
        //广告适配器
        mAdvertAdapter = new CarouselAdvertAdapter(WashCarCardActivity.this, mAdvertList,false);
        // The indicator is attached after the pager has its adapter; both lists are still empty
        // here, so the carousel and comment list start blank until getData fills them.
        mViewPager.setAdapter(mAdvertAdapter);
        mPagerIndicator.setViewPager(mViewPager);
        //评论列表适配器
        mAppraiseAdapter = new AppraiseAdapter(WashCarCardActivity.this, mAppraiseList);
        mLvAppraise.setAdapter(mAppraiseAdapter);

        // getData returns at once and its work happens on a delayed callback, so init finishes
        // before any content is shown.
        getData();
    }

    @Override
    public void addListeners() {
        mTvBuy.setOnClickListener(WashCarCardActivity.this);
        mIvCallPhone.setOnClickListener(WashCarCardActivity.this);
        mTvMoreAppraise.setOnClickListener(WashCarCardActivity.this);
    }

    @Override
    public void onClick(View view) {
        // The intent stays null for the phone icon, so only the buy and more-comments cases start
        // an activity at the end.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.iv_phone:
                callPhone();
                break;
            case R.id.tv_buy:
                // Login is checked on each tap, so a user who logs in and taps again reaches the
                // order page instead of the login page.
                if (UserInfoUtil.getInstance(WashCarCardActivity.this).isLogin()) {
                    intent = new Intent(WashCarCardActivity.this, WashCarOrderActivity.class);
                } else {
                    intent = new Intent(WashCarCardActivity.this, LoginActivity.class);
                }
                break;
            case R.id.tv_more_appraise:
                intent = new Intent(WashCarCardActivity.this, AppraiseAcitivty.class);
                // The same type is sent as "genre" when this page fetches its own comments.
                intent.putExtra("appraise_type", AppraiseAcitivty.APPRAISE_TYPE_WASH_CAR_CARD);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 点击时拨打电话
     */
    private void callPhone() {
        final String telNumber = 123456789+"";
        if (! TextUtils.isEmpty(telNumber)) {
            // The dialog shows the number as its message; the listener opens the dialer with a
            // tel: URI, and ACTION_DIAL only fills in the number, so the user still places the
            // call.
            FastDialogUtils.getInstance().createCustomDialog(this,"拨号",telNumber, "取消", "拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("tel:"+telNumber);
                    Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                    WashCarCardActivity.this.startActivity(intent);
                }
            });
        } else {
            showToast("暂无联系方式");
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The progress dialog opened here is closed first thing in the delayed runnable below.
        mDialogHelper.startProgressDialog();
        // new Handler() binds to the calling thread's looper, so when called from init the
        // runnable runs on the UI thread after 1000 ms and may update views directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialogHelper.stopProgressDialog();
                mAdvertList.add(new CarouselAdvertBean("1","http://pic3.bbzhi.com/xitongbizhi/gaoqingjingmeichengshifengjingfengguang/computer_kuan_251974_14.jpg"));
                mAdvertList.add(new CarouselAdvertBean("2","http://p4.image.hiapk.com/uploads/allimg/140925/7730-140925154316.jpg"));
                mAdvertList.add(new CarouselAdvertBean("3","http://img2.imgtn.bdimg.com/it/u=2987226899,3447708367&fm=21&gp=0.jpg"));
                mAdvertList.add(new CarouselAdvertBean("4","http://pic3.bbzhi.com/xitongbizhi/gaoqingjingmeichengshifengjingfengguang/computer_kuan_251974_14.jpg"));
                mAdvertList.add(new CarouselAdvertBean("5","http://pic1.bbzhi.com/fengjingbizhi/xiariqixiqingxinlvyegaoqingbizhi/nature_fresh_summer_greeny_leaves_14187_14.jpg"));

                // This only starts the comment request; its callback arrives later, after the
                // texts below are set.
                getAppraiseData();
                mTvName.setText("洗车卡：500元/全年");
                mTvCardDes.setText("以上用户言论只代表其个人观点，不代表CSDN网站的观点或立场,以上用户言论只代表其个人观点，不代表CSDN网站的观点或立场");
                mTvAppraiseNumber.setText("(168)");
                mAdvertAdapter.notifyDataSetChanged();
                // The indicator keeps its own page count, so it needs its own notify; otherwise it
                // would still show zero pages for the five adverts.
                mPagerIndicator.notifyDataSetChanged();
                // Returns the scroll view to the top after the content inside it has changed size.
                mSvContain.smoothScrollTo(0, 0);
            }
        }, 1000);

    }
    //获取洗车卡的评论
    private <T> void getAppraiseData(){
        HashMap<String, String> params = new HashMap<>();
        // The same comment type is passed to the full comment page as "appraise_type", so both
        // show the same comments; this request asks for page 1 with 5 rows.
        params.put("genre",String.valueOf(AppraiseAcitivty.APPRAISE_TYPE_WASH_CAR_CARD));
        params.put("page","1");
        params.put("rows","5");
        ApiClient.getCustomApiClient(null).customPostMethod("/api/comment/list", params, new retrofit.Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                // A null body does nothing at all: no error message, and the list keeps its old
                // contents.
                if (baseData != null) {
                    // Only a successful flag with non-null data and comments replaces the list;
                    // any other body shows the server's message through showError.
                    if (baseData.flag&&baseData.data!=null&&baseData.data.comments!=null){
                        mAppraiseList.clear();
                        mAppraiseList.addAll(baseData.data.comments);
                        // The adapter is notified only when comments arrived: with three comments
                        // the list is cleared, refilled with three and redrawn; with zero it is
                        // cleared without a notify.
                        if (mAppraiseList.size() != 0) {
                            mAppraiseAdapter.notifyDataSetChanged();
                        }
                    }else{
                        showError(baseData.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request shows a toast and leaves the comment list as it was.
                showToast("获取数据失败");
            }
        });
    }
}
