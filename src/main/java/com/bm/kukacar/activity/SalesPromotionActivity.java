/*
 * Only sets the screen title; it returns 0 for its layout, finds no views and registers no
 * listeners.
 */
package com.bm.kukacar.activity;

public class SalesPromotionActivity extends BaseActivity {

    @Override
    public int inflateContentView() {
        return 0;
    }

    @Override
    public void findViews() {

    }

    @Override
    public void init() {
        setTitleText("促销活动");
    }

    @Override
    public void addListeners() {

    }
}
