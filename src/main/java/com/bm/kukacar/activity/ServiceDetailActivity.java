/*
 * Shows one tab per service passed in through the intent, each tab holding a ServiceDetailFragment
 * that receives that service's genre and bean as arguments. `init` reads the list and builds the
 * fragments first, then builds tab titles from the same list in the same order. It then attaches a
 * pager adapter to the ViewPager and links the tab strip to it. `init` uses `mViewPager` and
 * `mSlidingTabStrip`, so `findViews` must have run before it.
 */
package com.bm.kukacar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.MyFragmentPagerAdapter;
import com.bm.kukacar.bean.ImageTextBean;
import com.bm.kukacar.fragment.ServiceDetailFragment;
import com.bm.kukacar.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailActivity extends BaseActivity {
    public static final String SERVICE_CAR_STORE = "service_car_store";

    private MyFragmentPagerAdapter viewPagerAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mSlidingTabStrip;
    private List<Fragment> listData = new ArrayList<>();
    private ArrayList<ImageTextBean> mServices;

    /**
     * Indexed by genre minus one: genre 1 gives "维修服务", 2 gives "保养服务", 3 gives "洗车服务".
     */
    private static String[] TAB_NAMES=new String[]{"维修服务","保养服务","洗车服务"};

    @Override
    public int inflateContentView() {
        return R.layout.activity_service_detail_layout;
    }

    @Override
    public void findViews() {
        mViewPager=(ViewPager)findViewById(R.id.vp_contain);
        mSlidingTabStrip=(PagerSlidingTabStrip)findViewById(R.id.pst_tab);

    }

    @Override
    public void init() {
        setTitleText("图文详情");
        // A missing extra leaves `mServices` null, so no fragments are built and `initTabNames`
        // returns null.
        mServices=(ArrayList<ImageTextBean>)getIntent().getSerializableExtra(SERVICE_CAR_STORE);

        initFragments();
        viewPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), listData, initTabNames());
        mViewPager.setAdapter(viewPagerAdapter);
        mSlidingTabStrip.setViewPager(mViewPager);

        viewPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), listData, initTabNames());
        mViewPager.setAdapter(viewPagerAdapter);
        mSlidingTabStrip.setViewPager(mViewPager);

        viewPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), listData, initTabNames());
        mViewPager.setAdapter(viewPagerAdapter);
        // Up to five pages on each side of the current one are kept alive, so switching tabs does
        // not rebuild the fragments.
        mViewPager.setOffscreenPageLimit(5);
        mSlidingTabStrip.setViewPager(mViewPager);
    }

    /**
     * The result always has length 3 and follows the order of `mServices`; for example, genres [2,
     * 1] give {"保养服务", "维修服务", null}. A genre outside 1..3 or a fourth service throws inside the
     * loop, and the catch turns that into a null result.
     */
    private String[] initTabNames(){
        try {
            if(mServices != null){
                String[] names=new String[3];
                for(int i=0; i< mServices.size(); i++){
                    names[i]=TAB_NAMES[mServices.get(i).genre-1];
                }
                return names;
            }
        } catch (Exception e) {
            // unknown genre or too many services: no tab names
        }
        return null;
    }

    @Override
    public void addListeners() {

    }

    /**
     * Appends one fragment per service, in list order, so fragment i lines up with tab name i.
     * `listData` is never cleared here.
     */
    private void initFragments(){
        if(mServices != null){
            for(int i=0; i< mServices.size(); i++){
                Fragment fragment=new ServiceDetailFragment();
                Bundle bundle=new Bundle();
                // The fragment reads this "service_type" key and the bean under SERVICE_CAR_STORE
                // from its arguments.
                bundle.putInt("service_type",mServices.get(i).genre);
                bundle.putSerializable(SERVICE_CAR_STORE,mServices.get(i));
                fragment.setArguments(bundle);
                listData.add(fragment);
            }
        }
    }
}
