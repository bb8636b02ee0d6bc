/*
 * Start screen shown at launch. init posts to the start-load endpoint and, on success with a start
 * image set, loads that image into the view. Every callback outcome calls nextPagerSkip, which
 * reads the is_first flag from the "user_info" preferences. Two seconds later it opens the guide
 * on a first launch, or the main page otherwise, and finishes this screen. onDestroy removes the
 * pending runnable so a closed screen does not navigate.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.WelcomeBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.Tools;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * ClassName:WelcomeActivity
 * 软件的开启页面
 */
public class WelcomeActivity extends BaseActivity {
    private ImageView ivWelcome;
    private SharedPreferences sp;
    /**
     * Read from preferences with true as the default when the key is missing; this file only reads
     * the key and never writes it.
     */
    private boolean isFirst;
    /**
     * Kept as a field so onDestroy can remove the runnable from the same handler that posted it.
     */
    private Handler mHandler = new Handler();
    @Override
    public int inflateContentView() {
        return R.layout.activity_welcome;
    }

    @Override
    public void findViews() {
        ivWelcome = (ImageView) findViewById(R.id.iv_welcome);
    }

    @Override
    public void init() {
        getWelcomeImgData();
    }

    @Override
    public void addListeners() {

    }
    //初始化完成后跳转
    public void nextPagerSkip(){
        sp = getSharedPreferences("user_info",MODE_PRIVATE);
        isFirst = sp.getBoolean("is_first",true);
        // The two seconds count from when the request returns, so the total wait is the request
        // time plus 2000 ms.
        mHandler.postDelayed(runnable,2000);
    }
    /**
     * Held in a field so removeCallbacks in onDestroy matches the exact runnable that was posted.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if(isFirst){
                startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
                // Finishing here keeps the back key on the guide or main page from returning to
                // this screen.
                finish();
            }else{
                Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };
    //数据的获取
    private <T> void getWelcomeImgData() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getCustomApiClient(WelcomeBean.class).customPostMethod("/api/startLoad/detail", params, new retrofit.Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                // A null body or a false flag skips the image, but navigation still continues
                // below.
                if (baseData != null && baseData.flag) {
                    // Shows the start image when one is set; the page moves on either way.
                    if (!Tools.isNull(baseData.data.startLoad.startPage)) {
                        // The start page value is a path appended to a fixed server base; the
                        // default icon shows while it loads.
                        PicassoFactory.createPicasso(WelcomeActivity.this).load("http://203.0.113.10/kuka/" + baseData.data.startLoad.startPage).placeholder(R.mipmap.default_icon).into(ivWelcome);
                    }
                }
                nextPagerSkip();
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure also moves on, so the user is never left on this screen.
                nextPagerSkip();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push library's onResume and onPause calls are made as a pair, in matching lifecycle
        // methods.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // If the screen is closed during the two-second wait, the runnable is dropped and never
        // starts the guide or main page.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
