/*
 * Callback pair that a WheelView calls when scrolling starts and when it finishes.
 */
package com.bm.kukacar.views;

public interface OnWheelScrollListener {
   
    void onScrollingStarted(WheelView wheel);
	
   
	void onScrollingFinished(WheelView wheel);
	
}
