/*
 * Shows one car store's details: `init` sizes the advert carousel to a 16:9 strip, binds the
 * advert and comment adapters to their lists, and calls `getData`. `getData` posts the store id,
 * the saved location and the token to the store-detail endpoint. On success it keeps the store in
 * `mBean` and its services in `mServices`, starts the comment request, and refreshes the views.
 * One click handler builds intents from `mBean`, so several actions do nothing until the store has
 * loaded. Booking a car wash needs a login and a car type. If the type is missing, CarTypeActivity
 * is opened for a result, and the returned label is turned into a numeric code and uploaded.
 */
package com.bm.kukacar.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bm.kukacar.bean.ImageTextBean;
import com.bm.kukacar.bean.MapDialogBean;
import com.bm.kukacar.bean.StoreBean;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.DisplayUtil;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.SharedPreferencesUtil;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.indicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**门店详情*/
public class CarStoreDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Request code for CarTypeActivity; `onActivityResult` only handles a result that carries this
     * code.
     */
    public static final int REQUEST_CAR_TYPE_CODE = 4;

    private ViewPager mViewPager;
    private PageIndicator mPagerIndicator;
    private CarouselAdvertAdapter mAdvertAdapter;
    /**
     * Backing list of the carousel adapter; `updateView` adds one entry per store image and then
     * notifies the adapter.
     */
    private ArrayList<CarouselAdvertBean> mAdvertList = new ArrayList<>();
    private TextView mTvStoreName;
    private TextView mTvStoreLocation;
    private ImageView mivLocation;
    private LinearLayout flAdvert;

    //支持项目
    private LinearLayout mLlSupportProject;
    private AppraiseAdapter mAppraiseAdapter;
    /**
     * Maps a service's genre number to its icon; `updateSupportProject` looks genres up here and
     * skips any genre not listed.
     */
    public static final SparseArray<Integer> supportProjectContain = new SparseArray<>();
    static {
        supportProjectContain.put(1, R.mipmap.weixiu_icon);
        supportProjectContain.put(2, R.mipmap.baoyang_icon);
        supportProjectContain.put(3, R.mipmap.xicheicon);
    }

    private TextView mTvAppraiseNumber;
    private ListView mLvAppraise;
    private TextView mTvWashCar;
    private TextView mTvMoreService;
    private ImageView mivCallPhone;
    private ArrayList<AppraiseBean> mAppraiseList = new ArrayList<>();
    private TextView mTvMoreAppraise;

    /**
     * Store loaded by `getData`; it stays null until a successful response carries a store, and
     * the click handlers check for that.
     */
    private StoreBean mBean;

    public static final String STORE_ID = "store_id";
    /**
     * Store id passed in under STORE_ID; it is sent to the detail endpoint and passed on to the
     * comment screen.
     */
    private String storeId;

    /**
     * Services of the loaded store; they drive the icon row and are handed whole to
     * ServiceDetailActivity.
     */
    private ArrayList<ImageTextBean> mServices;
    private ScrollView mSvContain;

    @Override
    public int inflateContentView() {
        return R.layout.activity_car_store_detail_layout;
    }

    @Override
    public void findViews() {
        mSvContain = (ScrollView) findViewById(R.id.sv_contain);
        flAdvert = (LinearLayout) findViewById(R.id.fl_advert);
        mViewPager = (ViewPager) findViewById(R.id.vp_advert);
        mPagerIndicator = (PageIndicator) findViewById(R.id.ipv_advert);
        mTvStoreName = (TextView) findViewById(R.id.tv_store_name);
        mTvStoreLocation = (TextView) findViewById(R.id.tv_store_location);
        mivLocation = (ImageView) findViewById(R.id.iv_store_location);
        mLlSupportProject = (LinearLayout) findViewById(R.id.ll_support_project);
        mTvAppraiseNumber = (TextView) findViewById(R.id.tv_appraise_number);
        mLvAppraise = (ListView) findViewById(R.id.lv_appraise);

        mTvWashCar = (TextView) findViewById(R.id.tv_wash_car);
        mTvMoreService = (TextView) findViewById(R.id.tv_more_server);
        mivCallPhone = (ImageView) findViewById(R.id.iv_phone);
        mTvMoreAppraise = (TextView) findViewById(R.id.tv_more_appraise);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public void init() {
        setTitleText("车行信息");
        setRightOperateIcon(R.mipmap.gouwuche);
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // Integer division runs before the multiply, so a 1080 px wide screen gives 1080/16 = 67,
        // then 67*9 = 603 px high.
        int advertHeight = outSize.x / 16 * 9;
        flAdvert.setLayoutParams(new LinearLayout.LayoutParams(outSize.x, advertHeight));
        // The cart icon is set and then hidden, so its toast listener in `addListeners` cannot be
        // reached while it stays gone.
        customTitleBar.mIvRightOperate.setVisibility(View.GONE);

        // Must be read before `getData`, which sends it as the "id" parameter.
        storeId = getIntent().getStringExtra(STORE_ID);

        mAdvertAdapter = new CarouselAdvertAdapter(this, mAdvertList, false);
        mViewPager.setAdapter(mAdvertAdapter);
        mPagerIndicator.setViewPager(mViewPager);
        mAppraiseAdapter = new AppraiseAdapter(this, mAppraiseList);
        mLvAppraise.setAdapter(mAppraiseAdapter);

        // Loading starts here, after both adapters are bound to their lists, so the callbacks only
        // need to fill the lists and notify.
        getData();
    }

    @Override
    public void addListeners() {
        customTitleBar.mIvRightOperate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("购物车");
            }
        });
        mivLocation.setOnClickListener(this);
        mTvWashCar.setOnClickListener(this);
        mTvMoreService.setOnClickListener(this);
        mivCallPhone.setOnClickListener(this);
        mLlSupportProject.setOnClickListener(this);
        mTvMoreAppraise.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_store_location:
                // Without a loaded store no intent is built, and the check at the end of `onClick`
                // skips the launch.
                if(mBean != null) {
                    intent = new Intent(this, LocationActivity.class);
                    MapDialogBean mMapDialogBean = new MapDialogBean("1",mBean.id,mBean.name,mBean.address,mBean.lat,mBean.lng);
                    intent.putExtra("map_dialogbean",mMapDialogBean);
                }
                break;

            // Works before the store loads too; `mServices` is then null and is passed on as such.
            case R.id.ll_support_project://项目支持
                intent = new Intent(this, ServiceDetailActivity.class);
                intent.putExtra("service_car_store",mServices);
                break;
            case R.id.tv_wash_car:
                washCar();
                break;

            case R.id.tv_more_server:
                // A logged-out user goes to LoginActivity first; the mall is opened only for a
                // logged-in user with a loaded store.
                if(!UserInfoUtil.getInstance(this).isLogin()){
                    intent = new Intent(this, LoginActivity.class);
                }else if(mBean != null) {
                    intent = new Intent(this, MallActivity.class);
                    intent.putExtra("store_id",mBean.id);
                }
                break;

            case R.id.iv_phone://呼叫电话
                callPhone();
                break;
            case R.id.tv_more_appraise://更多评价
                if(mBean != null) {
                    intent = new Intent(this, AppraiseAcitivty.class);
                    intent.putExtra("appraise_type", AppraiseAcitivty.APPRAISE_TYPE_CAR_STORE);
                    intent.putExtra("appraise_id", storeId);
                    intent.putExtra("appraise_des", mBean.name);
                }
                break;
        }
        if(intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Checks are ordered: login, then a known car type, then type "4", which is told to pay in
     * store, then whether the store offers washing ("1"). Only after all of these does a confirm
     * dialog open the payment screen.
     */
    private void washCar(){
        if(mBean != null) {
            if(!UserInfoUtil.getInstance(this).isLogin()){
                startActivity(new Intent(this,LoginActivity.class));
            }else if(UserInfoUtil.getInstance(this).getCurrentUser().carType == null){
                FastDialogUtils.getInstance().createCustomDialog(this, "请先完善车辆类型", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result comes back through `onActivityResult`, which saves the chosen
                        // type; the user then has to tap wash again.
                        startActivityForResult(new Intent(CarStoreDetailActivity.this, CarTypeActivity.class), REQUEST_CAR_TYPE_CODE);
                    }
                });
            }else if(UserInfoUtil.getInstance(this).getCurrentUser().carType.equals("4")){
                showToast("其他车型请到店消费");
            }else if(mBean.isWash.equals("1")) {
                FastDialogUtils.getInstance().createCustomDialog(this, "确定洗车预约服务吗?",new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserBean user = UserInfoUtil.getInstance(CarStoreDetailActivity.this).getCurrentUser();
                        Intent intent = new Intent(CarStoreDetailActivity.this,ChoosePayWayActivity.class);
                        // Type "3" uses the large-car price, defaulting to 20 when empty; every
                        // other type uses the normal price, defaulting to 15. With an empty
                        // `washPrice` and type "1`", both amounts become 15.0.
                        if (user.carType.equals("3")){
                            intent.putExtra("pay_amount",Double.valueOf(TextUtils.isEmpty(mBean.washPriceBig)?"20":mBean.washPriceBig));
                            intent.putExtra("pay_cash_amount", Double.valueOf(TextUtils.isEmpty(mBean.washPriceBig)?"20":mBean.washPriceBig));
                        }else {
                            intent.putExtra("pay_amount",Double.valueOf(TextUtils.isEmpty(mBean.washPrice)?"15":mBean.washPrice));
                            intent.putExtra("pay_cash_amount",Double.valueOf(TextUtils.isEmpty(mBean.washPrice)?"15":mBean.washPrice));
                        }
                        // Both amount extras get the same value; `pay_type` 1 and
                        // `is_wash_car_service` tell the payment screen this is a wash booking.
                        intent.putExtra("pay_type",1);
                        intent.putExtra("wash_car_store_id",mBean.id);
                        intent.putExtra("is_wash_car_service", true);
                        startActivity(intent);
                    }
                });
            }else {
                showToast("该门店不支持洗车服务");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or another request code leaves the user unchanged.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CAR_TYPE_CODE && data != null) {
            UserBean user = UserInfoUtil.getInstance(this).getCurrentUser();

            /**车辆类型（1=小轿车:2微型车:3越野车:4其他）*/
            String carType = data.getStringExtra("car_type");

            // Turns the labels sent by CarTypeActivity into codes 1–4, for example "越野车" becomes
            // "3". An unknown label keeps the old type, but the user is still saved and uploaded.
            switch (carType) {
                case "小轿车":
                    user.carType = "1";
                    break;
                case "微型车":
                    user.carType = "2";
                    break;
                case "越野车":
                    user.carType = "3";
                    break;
                case "其他车型":
                    user.carType = "4";
                    break;
                default:
                    break;
            }
            // The updated user is stored before the upload, so the next `washCar` check already
            // sees the new type.
            UserInfoUtil.getInstance(this).setCurrentUser(user);
            UserInfoUtil.getInstance(this).uploadCarType();
        }
    }

    /**呼叫电话*/
    private void callPhone(){
        // No store or an empty phone number only shows a toast; otherwise a dialog must be
        // confirmed before the dialer opens.
        if(mBean == null || TextUtils.isEmpty(mBean.phone)){
            showToast("暂无联系方式");
        }else{
            FastDialogUtils.getInstance().createCustomDialog(this, "拨号", mBean.phone, "取消", "拨打", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("tel:" + mBean.phone);
                    // ACTION_DIAL only fills in the dialer and does not place the call, so no call
                    // permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
            });
        }
    }

    private void updateSupportProject(){
        if(mServices != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every icon splits the row's width evenly; the same params object, with
            // 10 dp margins, is shared by all the icons.
            lp.weight = 1;
            int margin = DisplayUtil.dip2px(this, 10);
            lp.setMargins(margin, margin, margin, margin);
            for (int i = 0; i < mServices.size(); i++) {
                // The default of 0 marks a genre with no icon, and the check below skips it.
                int iconResId = supportProjectContain.get(mServices.get(i).genre, 0);
                if (iconResId > 0) {
                    ImageView iv = new ImageView(this);
                    iv.setLayoutParams(lp);
                    iv.setImageResource(iconResId);
                    mLlSupportProject.addView(iv);
                }
            }
        }
    }

    private void updateView(){
        if(mBean != null) {
            mTvStoreName.setText(mBean.name);
            mTvStoreLocation.setText(mBean.address);

            if(!TextUtils.isEmpty(mBean.images)){
                // `images` is a comma-separated list, so "a.jpg,b.jpg" adds two carousel pages,
                // each tagged "0".
                String[] images = mBean.images.split(",");

                for (int i = 0; i < images.length; i++) {
                    mAdvertList.add(new CarouselAdvertBean("0",images[i]));
                }

                mAdvertAdapter.notifyDataSetChanged();
                // The indicator is notified along with the adapter, so its page count follows the
                // new list.
                mPagerIndicator.notifyDataSetChanged();
                mAppraiseAdapter.notifyDataSetChanged();
            }
            updateSupportProject();
            // An empty comment count is shown as "(0)".
            mTvAppraiseNumber.setText("(" + (TextUtils.isEmpty(mBean.commentCount) ? "0" : mBean.commentCount) + ")");
            // Scrolls back to the top after the content has changed height.
            mSvContain.smoothScrollTo(0,0);
        }
    }

    private <T> void getData() {

        HashMap<String, String> params = new HashMap<>();
        SharedPreferencesUtil mLocationSp = new SharedPreferencesUtil(this, "location");
        // If no location is saved or it does not parse, the exception is swallowed and both values
        // stay 0, so "0.0" is sent.
        double latitude = 0,longitude = 0;
        try{
            latitude = Double.valueOf(mLocationSp.getStringByKey("latitude"));
            longitude = Double.valueOf(mLocationSp.getStringByKey("longitude"));
        }catch (Exception e){}
        params.put("id",storeId);
        params.put("lng",String.valueOf(longitude));
        params.put("lat",String.valueOf(latitude));
        params.put("oldToken",UserInfoUtil.getInstance(this).getToken());
        // The dialog is stopped in both callbacks, so it closes whether the request succeeds or
        // fails.
        mDialogHelper.startProgressDialog();
        ApiClient.getCustomApiClient(StoreBean.class).customPostMethod("/api/store/detail", params,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData<T> storeBaseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (storeBaseData != null) {
                            if (storeBaseData.flag && storeBaseData.data != null) {
                                // Comments are requested only when a store came back, because
                                // `getAppraiseData` needs `mBean.id`.
                                if (storeBaseData.data.store != null) {
                                    mBean = storeBaseData.data.store;
                                    mServices = storeBaseData.data.servers;
                                    getAppraiseData();
                                }
                                // Runs even when no store came back; `updateView` then does
                                // nothing because `mBean` is null.
                                updateView();
                            } else {
                                showError(storeBaseData.message);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                        showToast("获取数据失败");
                    }
                });
    }

    private <T> void getAppraiseData() {

        if(mBean != null) {

            HashMap<String, String> params = new HashMap<>();
            // Asks for the first page of five comments of the car-store kind for this store; the
            // full list is behind the "more" link.
            params.put("genre", String.valueOf(AppraiseAcitivty.APPRAISE_TYPE_CAR_STORE));
            params.put("storeId", mBean.id);
            params.put("page", "1");
            params.put("rows", "5");
            ApiClient.getCustomApiClient(null).customPostMethod("/api/comment/list", params,
                    new Callback<BaseData<T>>() {
                        @Override
                        public void success(BaseData<T> appraiseBaseData, Response response) {
                            if (appraiseBaseData != null) {
                                if (appraiseBaseData.flag && appraiseBaseData.data != null && appraiseBaseData.data.comments != null) {
                                    // Clearing before adding replaces the list instead of
                                    // appending to it on a repeated load.
                                    mAppraiseList.clear();
                                    mAppraiseList.addAll(appraiseBaseData.data.comments);

                                    // The "more comments" link is shown only when at least one
                                    // comment came back.
                                    if (mAppraiseList.size() != 0) {
                                        mTvMoreAppraise.setVisibility(View.VISIBLE);
                                        mAppraiseAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    showError(appraiseBaseData.message);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            showToast("获取数据失败");
                        }
                    });
        }
    }

}
