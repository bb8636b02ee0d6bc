/*
 * Shows one rental car handed over by the list screen. It reads the RentCarBean extra, fills the
 * text fields, turns the comma-separated images into carousel pages and starts an automatic page
 * loop. The loop runs on mHandler with isCarouselFlag as its guard, and onDestroy cancels the
 * pending step. The extend button opens a confirmation dialog, and its dial button hands the car's
 * phone number to the dialer.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.CarouselAdvertAdapter;
import com.bm.kukacar.bean.CarouselAdvertBean;
import com.bm.kukacar.bean.RentCarBean;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.views.indicator.IconPageIndicator;

import java.util.ArrayList;

public class RentCarDetailInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/** 车辆详情信息 */
	public static final String CAR_BEAN = "car_bean";
	/**
	 * The message code that mHandler uses for each carousel step.
	 */
	public static final int NEXT_PAGE_CODE = 0;
	/** 上一页面传入的车辆数据 */
	private RentCarBean mBean;
	private TextView tvExtend, tvName, tvSeat, tvType, tvCc, tvMl;
	/** 轮播广告列表 */
	private ArrayList<CarouselAdvertBean> mAdvertList = new ArrayList<CarouselAdvertBean>();
	/** 轮播广告的适配器 */
	private CarouselAdvertAdapter mAdapter;
	/** 广告页面管理器 */
	private ViewPager mViewPager;
	/** ViewPager的页码指示器 */
	private IconPageIndicator mPageIndicator;
	/** 刷新ViewPager中分页的循环，记录循环的判断标识 */
	private boolean isCarouselFlag;
	/** 循环切换广告的Handler */
	private Handler mHandler;

	@Override
	public int inflateContentView() {
		return R.layout.activity_rent_car_detail_info;
	}

	@Override
	public void findViews() {
		mViewPager = (ViewPager) findViewById(R.id.vp_advert);
		mPageIndicator = (IconPageIndicator) findViewById(R.id.ipv_advert);
		tvExtend = (TextView) findViewById(R.id.tv_extend);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvSeat = (TextView) findViewById(R.id.tv_seat);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvCc = (TextView) findViewById(R.id.tv_cc);
		tvMl = (TextView) findViewById(R.id.tv_ml);
	}

	@Override
	public void init() {
		setTitleText("商品详情");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Each message moves the pager one page forward and posts the next one 2000 ms later. The
		// loop keeps going while isCarouselFlag is true, until onDestroy removes the message.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NEXT_PAGE_CODE:
					if (isCarouselFlag && mViewPager != null) {
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
						mHandler.sendEmptyMessageDelayed(NEXT_PAGE_CODE, 2 * 1000);
					}
					break;
				}
			};
		};
		mAdapter = new CarouselAdvertAdapter(this, mAdvertList, true);
		mViewPager.setAdapter(mAdapter);
		mPageIndicator.setViewPager(mViewPager);
		getData();
	}

	/**
	 * Does nothing when mBean is null. An images value like "a.jpg,b.jpg" gives two carousel
	 * pages. The adapter and indicator are notified before the loop starts so both see the new
	 * pages. With no images the pager stays empty and no loop starts, but the text fields are
	 * still filled.
	 */
	private void updateView() {
		if (mBean != null) {
			if(!TextUtils.isEmpty(mBean.images)){
				String[] images = mBean.images.split(",");
				for (int i = 0; i < images.length; i++) {
					mAdvertList.add(new CarouselAdvertBean("0", images[i]));
				}
				mAdapter.notifyDataSetChanged();
				mPageIndicator.notifyDataSetChanged();
				startLoopCarousel();
			}
			tvName.setText(mBean.title);
			// The seat count is shown with the seat suffix appended, so 5 becomes "5座".
			tvSeat.setText(mBean.seat + "座");
			tvType.setText(mBean.genre);
			tvCc.setText(mBean.cc);
			tvMl.setText(mBean.ml);
		}
	}

	/**
	 * 开始顶部广告的循环滚动
	 */
	private void startLoopCarousel() {
		// 如果有广告，则开始循环滚动
		if (mAdvertList != null && mAdvertList.size() != 0 && !isCarouselFlag) {
			// The flag is set before the first message is posted, so a second call cannot start a
			// second chain that would advance the pager twice every two seconds.
			isCarouselFlag = true;
			mHandler.sendEmptyMessageDelayed(NEXT_PAGE_CODE, 2 * 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the pending message ends the loop, since only handleMessage posts the next one.
		mHandler.removeMessages(NEXT_PAGE_CODE);
		super.onDestroy();
	}

	@Override
	public void addListeners() {
		tvExtend.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_extend:
			callPhone();
			break;
		}
	}

	/**
	 * 电话
	 */
	private void callPhone() {
		// Without a bean or a phone number, only a toast is shown.
		if (mBean != null && !TextUtils.isEmpty(mBean.linkPhone)) {
			FastDialogUtils.getInstance().createCustomDialog(
					RentCarDetailInfoActivity.this, "拨号", mBean.linkPhone,
					"取消", "拨打", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("tel:"
									+ mBean.linkPhone);
							// ACTION_DIAL opens the dialer with the number filled in and leaves
							// placing the call to the user.
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
						}
					});
		} else {
			showToast("暂无联系方式");
		}
	}

	private void getData() {
		// A missing extra leaves mBean null, so updateView shows nothing and callPhone reports
		// that there is no contact.
		mBean = (RentCarBean) getIntent().getSerializableExtra(CAR_BEAN);
		updateView();
	}
}
