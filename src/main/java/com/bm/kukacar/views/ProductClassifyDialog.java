/*
 * Dialog that lists strings in two ListViews, with two buttons that switch which list is shown. A
 * tap on an item reports that string to an OnClassifyListener and then closes the dialog. The
 * lists are handed in through the constructors and bound to ProductClassifyAdapter instances in
 * onCreate, and the tag decides which title bar shows. The listener has to be set before the user
 * taps an item, since a tap without one just closes the dialog.
 */
package com.bm.kukacar.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.ProductClassifyAdapter;

import java.util.ArrayList;

public class ProductClassifyDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Button btnBeauty;
	private Button btnAccessory;
	private ListView classifyListView, bujianListView;
	private ProductClassifyAdapter classifyAdapter, bujianAdapter;
	private ArrayList<String> classifyList = new ArrayList<String>();
	private ArrayList<String> bujianList = new ArrayList<String>();
	private OnClassifyListener onclassifyListener;
	/**
	 * Mode flag; 2 swaps in the second title bar with the title text, and no other value changes
	 * the layout.
	 */
	private int tag;
	private LinearLayout llTitle, llJiFenTitle;
	private String title;
	private TextView mTvTitle;

	public ProductClassifyDialog(Context context,
			ArrayList<String> classifyList, String title) {
		super(context, R.style.ShareDialog);
		this.context = context;
		// This constructor keeps the empty default second list and always uses mode 2.
		this.classifyList = classifyList;
		tag = 2;
		this.title = title;
	}

	public ProductClassifyDialog(Context context,
			ArrayList<String> classifyList, ArrayList<String> bujianList,
			int tag) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.classifyList = classifyList;
		this.bujianList = bujianList;
		this.tag = tag;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_product_classify);
		llTitle = (LinearLayout) findViewById(R.id.ll_title);
		llJiFenTitle = (LinearLayout) findViewById(R.id.ll_title1);
		btnBeauty = (Button) findViewById(R.id.btn_beauty);
		btnAccessory = (Button) findViewById(R.id.btn_accessory);
		classifyListView = (ListView) findViewById(R.id.listView);
		bujianListView = (ListView) findViewById(R.id.listView1);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		btnBeauty.setOnClickListener(this);
		btnAccessory.setOnClickListener(this);

		// In mode 2 the ll_title1 bar replaces ll_title, and a null or empty title leaves the
		// layout's own text in place.
		if (tag == 2) {
			llTitle.setVisibility(View.GONE);
			llJiFenTitle.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(title)) {
				mTvTitle.setText(title);
			}
		}

		classifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (onclassifyListener != null) {
					// The position indexes straight into classifyList, which works because the
					// same list backs classifyAdapter.
					onclassifyListener.OnClick(classifyList.get(position));
				}
				// Dismisses the dialog whether or not a listener is set.
				dismiss();
			}
		});
		bujianListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (onclassifyListener != null) {
					onclassifyListener.OnClick(bujianList.get(position));
				}
				dismiss();
			}
		});

		// The adapters are built here, so the dialog shows the lists as they stand when it is
		// first created.
		classifyAdapter = new ProductClassifyAdapter(classifyList, context);
		bujianAdapter = new ProductClassifyAdapter(bujianList, context);
		classifyListView.setAdapter(classifyAdapter);
		bujianListView.setAdapter(bujianAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows the first list, hides the second, and gives the chosen button #ffffff text and the
		// other one #c08f7b.
		case R.id.btn_beauty:
			classifyListView.setVisibility(View.VISIBLE);
			bujianListView.setVisibility(View.GONE);
			btnBeauty.setTextColor(Color.parseColor("#ffffff"));
			btnAccessory.setTextColor(Color.parseColor("#c08f7b"));
			break;
		case R.id.btn_accessory:
			// Mirror of the case above, for the second list.
			classifyListView.setVisibility(View.GONE);
			bujianListView.setVisibility(View.VISIBLE);
			btnBeauty.setTextColor(Color.parseColor("#c08f7b"));
			btnAccessory.setTextColor(Color.parseColor("#ffffff"));
			break;

		}
	}

	public interface OnClassifyListener {
		public void OnClick(String text);
	}

	public void setOnclassifyListener(OnClassifyListener onclassifyListener) {
		this.onclassifyListener = onclassifyListener;
	}
}
