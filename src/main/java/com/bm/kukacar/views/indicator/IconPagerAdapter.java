package com.bm.kukacar.views.indicator;

/**
 * From PagerAdapter you must implement this interface to use
 * IconPageIndicator.
 * 
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing requested page
	 * @param index position of page in ViewPager
	 * @return Resource ID of the icon
	 */
    int getIconResId(int index);

    /**
     * 获取真是的adapter长度 ，不包括头尾补齐元素
     * @return
     */
    int getRealCount();

    /**
     * 是否开启无限轮播，将会补上头尾元素
     * @return
     */
    boolean canCarousel();
}
