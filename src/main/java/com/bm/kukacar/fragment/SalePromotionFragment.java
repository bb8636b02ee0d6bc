package com.bm.kukacar.fragment;

import android.support.v4.app.Fragment;

/**
 * 特惠促销
 * 
 */
public class SalePromotionFragment extends Fragment {
}
