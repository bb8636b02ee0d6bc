/*
 * Hosts one car-club section chosen by the ITEM_MODEL_TYPE extra: 0 to 3 index SRC_FILTER_DATA,
 * and any other value shows the 车友之家 home view. init sets the title and right icon for the type,
 * then initFragment adds either a used-car fragment (type 3) or a common list fragment that is
 * given the type. Type 0 and the home view get a title dropdown for switching sections; types 1
 * and 2 get a time filter that refreshes the fragment in place. Both popups are built on first use
 * and then reused.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;

import com.bm.kukacar.R;
import com.bm.kukacar.fragment.CarClubCommonFragment;
import com.bm.kukacar.fragment.UsedCarSaleFragment;
import com.bm.kukacar.utils.DisplayUtil;
import com.bm.kukacar.views.CustomFilterWindow;

import java.util.ArrayList;
import java.util.Collections;

public class CarClubAcitivity extends BaseActivity {
    /**
     * Intent extra key for the section index; a missing extra reads as -1, the home view.
     */
    public static final String ITEM_MODEL_TYPE = "item_model_type";

    private Fragment mFragment;

    private CustomFilterWindow mModelFilterWindow;
    private CustomFilterWindow mTimeFilterWindow;

    /**
     * Section names indexed by type, so their order must match the type codes in init and the
     * positions the dropdown passes on as the new type.
     */
    public static final String[] SRC_FILTER_DATA = new String[]{"汽车百科", "车友活动", "促销活动", "二手车买卖"};
    /**
     * Time-filter labels filled once by the static block; the index picked in the popup is passed
     * to the fragment as the filter.
     */
    public static final ArrayList<String> TIME_FILTER_DATA = new ArrayList<>();

    private int type;// type < 0 时显示车友之家

    static {
        TIME_FILTER_DATA.add("全部活动");
        TIME_FILTER_DATA.add("最近一周");
        TIME_FILTER_DATA.add("最近一个月");
        TIME_FILTER_DATA.add("最近三个月");
    }

    @Override
    public int inflateContentView() {
        return R.layout.activity_carclub_layout;
    }

    @Override
    public void findViews() {

    }

    @Override
    public void init() {
        type = getIntent().getIntExtra(ITEM_MODEL_TYPE, -1);
        switch (type) {
            case 0://汽车百科
                setTitleText(SRC_FILTER_DATA[type]);
                // The encyclopedia has no time filter, so its right icon stays hidden, even though
                // addListeners still attaches a click handler to it.
                customTitleBar.mIvRightOperate.setVisibility(View.GONE);
                initTitleSwitch();
                break;
            case 1://车友活动
                setTitleText(SRC_FILTER_DATA[type]);
                customTitleBar.mIvRightOperate.setVisibility(View.VISIBLE);
                customTitleBar.mIvRightOperate.setImageResource(R.mipmap.tananniu);
                break;
            case 2://促销活动
                setTitleText(SRC_FILTER_DATA[type]);
                customTitleBar.mIvRightOperate.setVisibility(View.VISIBLE);
                customTitleBar.mIvRightOperate.setImageResource(R.mipmap.tananniu);
                break;
            case 3://二手车买卖
                setTitleText(SRC_FILTER_DATA[type]);
                customTitleBar.mIvRightOperate.setVisibility(View.GONE);
                break;
            default://车友之家
                setTitleText("车友之家");
                customTitleBar.mIvRightOperate.setVisibility(View.GONE);
                initTitleSwitch();
                break;
        }

        initFragment();
    }

    private void initFragment() {
        if (type == 3) {//二手车买卖
            mFragment = new UsedCarSaleFragment();
        } else {
            mFragment = new CarClubCommonFragment();
            Bundle bundle = new Bundle();
            // A negative home type maps to 0, so the home view lists the same 汽车百科 content as type
            // 0.
            bundle.putInt("car_club_model_type", type < 0 ? 0 : type);
            mFragment.setArguments(bundle);
        }
        // mFragment is later cast to CarClubCommonFragment by both popup handlers; that cast holds
        // because type 3, the only used-car case, never gets either popup.
        getSupportFragmentManager().beginTransaction().add(R.id.fg_contain, mFragment).commit();
    }

    private void initTitleSwitch() {
        Drawable drawable = getResources().getDrawable(R.mipmap.xiaojiantou);
        // setCompoundDrawables needs explicit bounds; the drawable's minimum size draws the arrow
        // at its natural size to the right of the title.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        customTitleBar.mTvTitle.setCompoundDrawables(null, null, drawable, null);
        // A 3dp gap between the title text and the arrow, converted to pixels for this screen's
        // density.
        customTitleBar.mTvTitle.setCompoundDrawablePadding(DisplayUtil.dip2px(this, 3));
        customTitleBar.mTvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
    }

    /**
     * Limits the automatic dropdown to once per resume rather than every time the window gains
     * focus.
     */
    private boolean isFirst = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Only when the extra was missing (type -1) does the section menu open by itself;
            // waiting for focus means the title bar is laid out before the popup anchors to it.
            if (type == -1 && isFirst) {
                isFirst = false;
                customTitleBar.mTvTitle.performClick();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the auto-open, so coming back to the home view, for example from a section
        // opened through the menu, shows the menu again.
        isFirst = true;
    }

    public void showPop() {
        // Dismisses a menu that is already showing before showing it again, so repeated taps on
        // the title do not stack popups.
        if (mModelFilterWindow != null) {
            mModelFilterWindow.dismiss();
        }
        if (mModelFilterWindow == null) {
            initModelFilterWindow();
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The x offset centres the popup: (screen width − popup width) / 2, for example (1080 −
        // 600) / 2 = 240 px. A y offset of -30 pulls it up over the bottom edge of the title bar.
        mModelFilterWindow.showAsDropDown(customTitleBar, (dm.widthPixels - mModelFilterWindow.getWidth()) / 2, -30);
    }

    @Override
    public void addListeners() {
        customTitleBar.mIvRightOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTimeFilterWindow == null) {
                    initTimeFilterWindow();
                }
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // An x offset of screen width minus popup width pushes the time menu against the
                // right edge, below the right icon.
                mTimeFilterWindow.showAsDropDown(customTitleBar, (dm.widthPixels - mTimeFilterWindow.getWidth()), -30);

            }
        });
    }

    private void initModelFilterWindow() {
        mModelFilterWindow = new CustomFilterWindow(this, getResources().getDrawable(R.drawable.heisetouming));
        // setListData is given a list, so the array is copied into a new ArrayList first.
        ArrayList<String> myList = new ArrayList<>();
        Collections.addAll(myList, SRC_FILTER_DATA);
        mModelFilterWindow.setListData(myList);
        mModelFilterWindow.setOnItemClickListener(new CustomFilterWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String content) {
                // Position 0 stays on this screen: it changes the title and reloads the 汽车百科
                // list in place (this menu is shown only for types -1 and 0, whose fragment is a
                // CarClubCommonFragment of type 0); any other position opens a new instance with
                // that type.
                if (position != 0) {
                    Intent intent = new Intent(CarClubAcitivity.this, CarClubAcitivity.class);
                    intent.putExtra(CarClubAcitivity.ITEM_MODEL_TYPE, position);
                    startActivity(intent);
                } else {
                    customTitleBar.mTvTitle.setText(SRC_FILTER_DATA[0]);
                    ((CarClubCommonFragment) mFragment).filterUpdateFragment(0);
                }
            }
        });
    }

    private void initTimeFilterWindow() {
        mTimeFilterWindow = new CustomFilterWindow(this, getResources().getDrawable(R.drawable.touming));
        mTimeFilterWindow.setListData(TIME_FILTER_DATA);
        // Highlights the chosen time range in yellow; the section menu keeps the default colour.
        mTimeFilterWindow.setSelectedColor(getResources().getColor(R.color.yellow));
        mTimeFilterWindow.setOnItemClickListener(new CustomFilterWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String content) {
                // The icon is visible only for types 1 and 2. The position indexes
                // TIME_FILTER_DATA and is passed straight through, for example 2 for 最近一个月.
                if (type == 1 || type == 2) {
                    ((CarClubCommonFragment) mFragment).filterUpdateFragment(position);
                }
            }
        });
    }
}
