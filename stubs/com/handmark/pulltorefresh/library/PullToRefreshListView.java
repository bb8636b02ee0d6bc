/*
 * Stand-in for PullToRefreshListView of the PullToRefresh library. The inner ListView carries one
 * empty, non-selectable header row (where the library keeps its loading header), so the app's item
 * positions start at 1 (callers use position - 1).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }
}
