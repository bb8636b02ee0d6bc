/*
 * Shows rental cars in a pull-to-refresh grid, loaded ten rows per request from the rent list
 * endpoint. Pull-down and auto refresh load page 1 and replace the list, while pull-up loads
 * currentPage + 1 and appends to it. The search button stores a keyword and triggers an auto
 * refresh, so filtered results start again from page 1. mList is the same list the adapter shows,
 * which lets onItemClick pass mList.get(position) straight to the detail screen.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.RentCarAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.RentCarBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 租车服务
 */
public class RentCarActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2,
		PullToRefreshBase.OnAutoRefreshListener, View.OnClickListener {
	/** gridView列表 */
	private PullToRefreshGridView mGvContain;
	/** 租车适配器 */
	private RentCarAdapter mAdapter;
	/** 数据源 */
	private List<RentCarBean> mList = new ArrayList<RentCarBean>();
	/** 页码 */
	private int currentPage;
	/** 返回 */
	private TextView tvLeft;
	/** 搜索*/
	private Button btnSearch;
	/** 编辑搜索文字*/
	private EditText mEditSearch;
	/** 搜索关键字*/
	private String keyWord;
	private RelativeLayout rlRight;
	@Override
	public int inflateContentView() {
		return R.layout.activity_rent_car_layout;
	}

	@Override
	public void findViews() {
		mGvContain = (PullToRefreshGridView) findViewById(R.id.gv_contains);
		tvLeft = (TextView) findViewById(R.id.tv_left_operate);
		btnSearch = (Button) findViewById(R.id.btn_search);
		mEditSearch = (EditText) findViewById(R.id.edit_search);
		rlRight = (RelativeLayout) findViewById(R.id.rl_right_operate);
	}

	@Override
	public void init() {
		setTitleText("租车服务");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 设置是否支持上拉下拉两个操作
		mGvContain.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new RentCarAdapter(this, mList);
		mGvContain.setAdapter(mAdapter);
		mGvContain.autoRefreshing();
	}

	@Override
	public void addListeners() {
		mGvContain.setAutoRefreshListener(this);
		mGvContain.setOnRefreshListener(this);
		mGvContain.getRefreshableView().setOnItemClickListener(this);
		tvLeft.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		rlRight.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(RentCarActivity.this,
				RentCarDetailInfoActivity.class);
		// The bean travels as a Serializable extra, and RentCarDetailInfoActivity reads it back
		// under the same CAR_BEAN key.
		intent.putExtra(RentCarDetailInfoActivity.CAR_BEAN, mList.get(position));
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// currentPage only advances after a successful load, so a failed pull-up asks for the same
		// page again.
		getData(currentPage + 1);
	}

	@Override
	public void onAutoRefreshing() {
		getData(1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			String key = mEditSearch.getText().toString();
			// An empty entry is rejected and keyWord keeps its old value. Once a keyword is set,
			// every later load stays filtered by it, because nothing in this class clears it.
			if(TextUtils.isEmpty(key)){
				showToast("搜索内容不能为空");
			} else {
				keyWord = key;
				// Goes through the grid's refresh, not a direct getData call, so the new keyword
				// takes effect from page 1 by way of onAutoRefreshing.
				mGvContain.autoRefreshing();
				hiddenSoftInput();
			}
			break;
		}
	}
	/**
	 * 隐藏软键盘
	 */
	private void hiddenSoftInput(){
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden only while the input method is active, using the search
			// field's window token.
			if (im.isActive()) {
				im.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
			}
	}
	/**
	 * 获取数据
	 * 
	 * @param page
	 */
	private <T> void getData(final int page) {
		// The title filter is sent only when a keyword has been set. Page and rows are always
		// sent, with rows fixed at 10 regardless of page.
		HashMap<String, String> params = new HashMap<String, String>();
		if(!TextUtils.isEmpty(keyWord)){
			params.put("title", keyWord);
		}
		params.put("page", String.valueOf(page));
		params.put("rows", "10");

		ApiClient.getCustomApiClient(null).customPostMethod("/api/rent/list",
				params, new retrofit.Callback<BaseData<T>>() {
					@Override
					public void success(final BaseData<T> baseData,
							Response response) {
						// The refresh indicator is ended first, so it also stops when baseData is
						// null and nothing else happens.
						mGvContain.onRefreshComplete();
						if (baseData != null) {
							if (baseData.flag && baseData.data != null && baseData.data.rents != null) {
								// Page 1 replaces the list and later pages append to it. An empty
								// later page still sets currentPage, so the next pull-up asks for
								// the page after it.
								if (page == 1) {
									mList.clear();
									if (baseData.data.rents.size() == 0) {
										showToast("暂无相关数据");
									}
								} else {
									if(baseData.data.rents.size() == 0){
										showToast("已到最底");
									}
								}
								mList.addAll(baseData.data.rents);
								currentPage = page;
								mAdapter.notifyDataSetChanged();
							} else {
								// A false flag, a null data object or a null rents list leaves
								// both the list and currentPage unchanged and shows the server's
								// message.
								showError(baseData.message);
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// On a network failure the list and currentPage stay as they were, so
						// pulling again retries the same page.
						showToast("获取数据失败");
						mGvContain.onRefreshComplete();
					}
				});
	}
}
