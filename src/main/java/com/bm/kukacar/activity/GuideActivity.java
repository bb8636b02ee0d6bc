/*
 * Guide screen built from a three-page ViewPager of full-screen images with an icon indicator.
 * getGuideImgData builds the three ImageViews through initData, then requests the startLoad
 * detail, whose comma-separated leadPage paths are loaded into the pages. The request's callback
 * then makes the last page clickable, whether the request succeeds or fails. A tap on that page
 * writes is_first=false to the user_info preferences, opens MainActivity and finishes this screen.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.CarouselAdvertAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.CarouselAdvertBean;
import com.bm.kukacar.bean.WelcomeBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.views.indicator.IconPageIndicator;
import com.bm.kukacar.views.indicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 引导页
 */

public class GuideActivity extends BaseActivity {
    private ViewPager mViewPager;
    private IconPageIndicator indicator;
    private GuideViewPagerAdapter guideViewPagerAdapter;
    /**
     * Shared with the adapter by reference, so the views initData adds show up as pages.
     */
    private List<ImageView> listData = new ArrayList<ImageView>();
    private SharedPreferences sp;
    /**
     * Three fixed slots: initData fills indexes 0 to 2, and the loading loop stops at 3 so it
     * never indexes past them.
     */
    private ImageView[] imageView = new ImageView[3];
    private CarouselAdvertAdapter mAdapter;
    private ArrayList<CarouselAdvertBean> mAdvertList = new ArrayList<CarouselAdvertBean>();

    @Override
    public int inflateContentView() {
        return R.layout.activity_guides;
    }

    @Override
    public void findViews() {
        mViewPager = (ViewPager) findViewById(R.id.vp_guides);
        indicator = (IconPageIndicator) findViewById(R.id.ip_indicator);

    }

    @Override
    public void init() {
        // Runs before the adapter is created; initData inside it fills listData at once, so the
        // pager already has three pages at setAdapter, while the images arrive later.
        getGuideImgData();// 获取引导页背景图
        // Holds the is_first flag that nextPagerSkip writes.
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        guideViewPagerAdapter = new GuideViewPagerAdapter(listData);
        mViewPager.setAdapter(guideViewPagerAdapter);
        indicator.setViewPager(mViewPager);
    }

    private void initData() {
        // Each page fills its parent and FIT_XY stretches the image to it, whatever its aspect
        // ratio.
        imageView[0] = new ImageView(this);
        imageView[0].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        imageView[0].setScaleType(ImageView.ScaleType.FIT_XY);
        listData.add(imageView[0]);

        imageView[1] = new ImageView(this);
        imageView[1].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        imageView[1].setScaleType(ImageView.ScaleType.FIT_XY);
        listData.add(imageView[1]);

        imageView[2] = new ImageView(this);
        imageView[2].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        imageView[2].setScaleType(ImageView.ScaleType.FIT_XY);
        listData.add(imageView[2]);
    }

    /**
     * 前往主页
     */
    public void nextPagerSkip() {
        // The listener is attached only here, after the request completes, so the last page cannot
        // leave the guide before then.
        imageView[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before MainActivity starts.
                sp.edit().putBoolean("is_first", false).commit();
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                GuideActivity.this.finish();

            }
        });
        // The pager and the indicator are both told to refresh.
        guideViewPagerAdapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }

    /**
     * Uses the ImageViews themselves as page objects, so isViewFromObject compares by identity and
     * destroyItem removes the same view that instantiateItem can add again.
     */
    private class GuideViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        private List<ImageView> mList;

        public GuideViewPagerAdapter(List<ImageView> list) {
            super();
            mList = list;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public int getCount() {

            // A null list gives zero pages.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public int getRealCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public boolean canCarousel() {
            return false;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView item = mList.get(position);
            // The view is reused rather than created anew, so it has to have been removed in
            // destroyItem before it is added again here.
            container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getIconResId(int index) {

            // Every page uses the same dot drawable.
            return R.drawable.base_indicator_dots;
        }
    }

    @Override
    public void addListeners() {

    }

    /**
     * 获取引导页背景图
     */
    private <T> void getGuideImgData() {
        initData();
        HashMap<String, String> params = new HashMap<String, String>();
        ApiClient.getCustomApiClient(WelcomeBean.class).customPostMethod("/api/startLoad/detail", params,
                new Callback<BaseData<T>>() {

                    @Override
                    public void success(BaseData<T> baseData, Response response) {
                        if (baseData != null && baseData.flag) {
                            // Tools.isNull on leadPage guards the split.
                            if (!Tools.isNull(baseData.data.startLoad.leadPage)) {
                                // For example two paths separated by a comma yield two URLs: pages
                                // 0 and 1 load images and page 2 keeps an empty ImageView. Entries
                                // past the third are ignored.
                                String[] urls = baseData.data.startLoad.leadPage.split(",");
                                for (int i = 0; i < 3 && i < urls.length; i++) {
                                    // 按图片地址加载引导页图片
                                    PicassoFactory.createPicasso(GuideActivity.this)
                                            .load("http://203.0.113.10/kuka/" + urls[i]).placeholder(R.mipmap.default_icon)
                                            .into(imageView[i]);
                                }
                            }
                        }
                        // Reached for every response, whatever its flag, so the last page becomes
                        // clickable even when no images were loaded.
                        nextPagerSkip();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        nextPagerSkip();
                    }
                });
    }

}
