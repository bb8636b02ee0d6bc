/*
 * Contract for a view-based wheel: the item count, item views built with a recyclable convertView,
 * a view for empty slots, and registering or unregistering a DataSetObserver to be told when the
 * data changes.
 */
package com.bm.kukacar.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);

}
