/*
 * Contract for a text-based wheel: the item count, the string at an index, and the maximum item
 * length.
 */
package com.bm.kukacar.adapter;

public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
