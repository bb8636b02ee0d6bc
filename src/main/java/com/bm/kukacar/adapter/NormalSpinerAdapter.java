/*
 * A spinner adapter for plain String items that only passes the context on to
 * AbstractSpinerAdapter.
 */
package com.bm.kukacar.adapter;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}
}
