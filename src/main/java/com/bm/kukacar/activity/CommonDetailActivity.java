/*
 * Hosts one service detail screen chosen by the "service_type" int extra. init sets the title for
 * the known types and passes the same type to a new ServiceDetailFragment through its arguments.
 * The fragment then replaces the content of fragment_contain.
 */
package com.bm.kukacar.activity;

import android.os.Bundle;

import com.bm.kukacar.R;
import com.bm.kukacar.fragment.ServiceDetailFragment;

/**
 * 通用
 */
public class CommonDetailActivity extends BaseActivity {

    @Override
    public int inflateContentView() {
        return R.layout.compent_fragment_layout;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void init() {
        // A missing extra gives 0, which matches no case below, so the default title stays while
        // the fragment still gets type 0.
        int type = getIntent().getIntExtra("service_type", 0);
        switch (type) {
            case ServiceDetailFragment.TYPE_CAR_LOAN_SERVICE:
                setTitleText("车贷");
                break;
            case ServiceDetailFragment.TYPE_VEHICLE_MORTGAGE_SERVICE:
                setTitleText("车辆抵押");
                break;
            case ServiceDetailFragment.TYPE_INSURANCE_SERVICE:
                setTitleText("保险");
                break;
            case ServiceDetailFragment.TYPE_RENT_CAR_SERVICE:
                setTitleText("租车");
                break;

            default:
                break;
        }
        // The type is forwarded unchanged so the fragment can pick its own content from the same
        // value.
        ServiceDetailFragment fragment = new ServiceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("service_type", type);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_contain, fragment).commit();
    }

    @Override
    public void addListeners() {
    }

}
