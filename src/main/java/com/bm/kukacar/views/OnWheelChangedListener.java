/*
 * Callback through which a WheelView reports its old and new values.
 */
package com.bm.kukacar.views;

public interface OnWheelChangedListener {
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
