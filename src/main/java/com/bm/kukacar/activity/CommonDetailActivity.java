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
        // Defaults to 0 when the extra is absent. Unknown codes leave the title unset, but the
        // code is still passed on to the fragment.
        int type = getIntent().getIntExtra("service_type", 0);
        switch (type) {
            // Codes 4–6 are the same ones FinanceServiceActivity uses for its tabs; 7 is only
            // reachable from here.
            case 4:
                setTitleText("车贷");
                break;
            case 5:
                setTitleText("车辆抵押");
                break;
            case 6:
                setTitleText("保险");
                break;
            case 7:
                setTitleText("租车");
                break;

            default:
                break;
        }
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
