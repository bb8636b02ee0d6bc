/*
 * Builds the discover screen: a banner carousel loaded from "/api/banner/list", shortcut views
 * that each open an activity, and a sign-in action in the title bar. The carousel advances through
 * a chain of delayed NEXT_PAGE_CODE messages on mHandler. Two flags coordinate it: isCarouselFlag
 * says whether paging should continue, and isEndCarousel says whether a chain is pending.
 * startLoopCarousel is called from onStart, when the fragment is shown again, and after banners
 * load; it starts a new chain only when none is pending and there are banners. Banner taps are
 * routed on link and linkType to an in-app screen or a web view. Recharge, lottery and sign-in
 * send logged-out users to the login screen instead.
 */
package com.bm.kukacar.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.activity.CarClubAcitivity;
import com.bm.kukacar.activity.CarClubDetailActivity;
import com.bm.kukacar.activity.CarStoreDetailActivity;
import com.bm.kukacar.activity.CommonDetailActivity;
import com.bm.kukacar.activity.FinanceServiceActivity;
import com.bm.kukacar.activity.IntegralGameActivity;
import com.bm.kukacar.activity.LoginActivity;
import com.bm.kukacar.activity.MallActivity;
import com.bm.kukacar.activity.ProductDetailInfoActivity;
import com.bm.kukacar.activity.TopUpActivity;
import com.bm.kukacar.activity.VipWashCarActivity;
import com.bm.kukacar.activity.WebViewActivity;
import com.bm.kukacar.adapter.CarouselAdvertAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.CarouselAdvertBean;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.DialogHelper;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.indicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FindFragment extends BaseFragmentWithTitleBar implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * The what value of each carousel step message posted on mHandler.
	 */
	public static final int NEXT_PAGE_CODE = 0x000;

	private ViewPager mViewPager;
	private IconPageIndicator mPageIndicator;
	/**
	 * Shared with the carousel adapter, so getData refreshes the pages by changing this list in
	 * place.
	 */
	private ArrayList<CarouselAdvertBean> mAdvertList = new ArrayList<CarouselAdvertBean>();

	private TextView mTvFinance;
	private TextView mTvRentCar;
	private TextView mTvSale;
	private TextView mTvRecharge;
	private ImageView mIvCarWashCard;
	private ImageView mIvShopping;
	private ImageView mIvCarClub;
	private ImageView mIvLottery;

	/**
	 * Whether the carousel should keep moving. startLoopCarousel sets it; onStop and hiding clear
	 * it. Clearing it does not remove the pending message; the chain stops when that message runs.
	 */
	private boolean isCarouselFlag;
	private CarouselAdvertAdapter mAdapter;
	private Handler mHandler;
	/**
	 * True when no carousel message chain is pending. It starts true so the first startLoopCarousel
	 * schedules one.
	 */
	private boolean isEndCarousel = true;

	@Override
	protected int inflateContentView() {
		return R.layout.fragment_find;
	}

	@Override
	protected void findViews(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.vp_advert);
		mPageIndicator = (IconPageIndicator) view.findViewById(R.id.ipv_advert);
		mTvFinance = (TextView) view.findViewById(R.id.tv_finance);
		mTvRentCar = (TextView) view.findViewById(R.id.tv_rent_car);
		mTvSale = (TextView) view.findViewById(R.id.tv_sale);
		mTvRecharge = (TextView) view.findViewById(R.id.tv_recharge);
		mIvCarWashCard = (ImageView) view.findViewById(R.id.iv_car_wash_card);
		mIvShopping = (ImageView) view.findViewById(R.id.iv_shopping);
		mIvCarClub = (ImageView) view.findViewById(R.id.iv_car_club);
		mIvLottery = (ImageView) view.findViewById(R.id.iv_lottery);
	}

	@Override
	protected void init() {
		setTitleText("发现");
		setLeftOperateIcon(R.mipmap.logo);
		setRightOperateText("签到");
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Each message moves one page and schedules the next in 2000 ms while
				// isCarouselFlag is set. Once the flag is cleared, the next message ends the chain
				// and sets isEndCarousel so startLoopCarousel can begin a new one.
				case NEXT_PAGE_CODE:
					if (isCarouselFlag && mViewPager != null) {
						// The next index is current + 1 and is not wrapped here.
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
						mHandler.sendEmptyMessageDelayed(NEXT_PAGE_CODE, 2000);
					} else {
						isEndCarousel = true;
					}
					break;

				default:
					break;
				}
			}

		};
		// Built over mAdvertList, which is still empty at this point; the pages appear once
		// getData fills the list.
		mAdapter = new CarouselAdvertAdapter(getActivity(), mAdvertList, true, this);
		mViewPager.setAdapter(mAdapter);
		// The indicator is bound to the pager, so getData must notify it as well as the adapter.
		mPageIndicator.setViewPager(mViewPager);

		// Banners are requested once per init; nothing on this screen reloads them later.
		getData();
	}

	@Override
	protected void addListeners() {
		mTvFinance.setOnClickListener(this);
		mTvRentCar.setOnClickListener(this);
		mTvSale.setOnClickListener(this);
		mTvRecharge.setOnClickListener(this);
		mIvCarWashCard.setOnClickListener(this);
		mIvShopping.setOnClickListener(this);
		mIvCarClub.setOnClickListener(this);
		mIvLottery.setOnClickListener(this);
		// The "签到" text set in init acts as the sign-in button.
		customTitleBar.mTvRightOperate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// An id that matches no case leaves intent null, so nothing is started.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_finance:
			intent = new Intent(getActivity(), FinanceServiceActivity.class);
			break;
		case R.id.tv_rent_car:
			intent = new Intent(getActivity(), CommonDetailActivity.class);
			intent.putExtra("service_type", ServiceDetailFragment.TYPE_RENT_CAR_SERVICE);
			break;
		case R.id.tv_sale:
			intent = new Intent(getActivity(), CarClubAcitivity.class);
			// The sale shortcut opens the club screen with model type 2, while iv_car_club opens
			// it with no extra.
			intent.putExtra("item_model_type", 2);
			break;
		case R.id.tv_recharge:
			// Recharge needs a logged-in user; otherwise the login screen opens instead.
			if (UserInfoUtil.getInstance(getActivity()).isLogin()) {
				intent = new Intent(getActivity(), TopUpActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.iv_car_wash_card:
			intent = new Intent(getActivity(), VipWashCarActivity.class);
			break;
		case R.id.iv_shopping:
			intent = new Intent(getActivity(), MallActivity.class);
			break;
		case R.id.iv_car_club:
			intent = new Intent(getActivity(), CarClubAcitivity.class);
			break;
		case R.id.iv_lottery:
			if (UserInfoUtil.getInstance(getActivity()).isLogin()) {
				intent = new Intent(getActivity(), IntegralGameActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used directly as the list index, with no header offset.
		CarouselAdvertBean bean = mAdvertList.get(position);
		if (bean != null) {
			Intent intent = null;
			// link 1 opens an in-app screen chosen by linkType 1 to 9, and link 2 opens a web view
			// with the banner's url and title. Any other value opens nothing. For example,
			// linkType 5 opens the club detail with detail_type 0 and the banner's linkId.
			if (bean.link == 1) {
				switch (bean.linkType) {
				case 1:
					intent = new Intent(getActivity(), ProductDetailInfoActivity.class);
					intent.putExtra("product_id", bean.linkId);
					break;
				case 2:
					intent = new Intent(getActivity(), CarStoreDetailActivity.class);
					intent.putExtra("store_id", bean.linkId);
					break;
				case 3:
					intent = new Intent(getActivity(), CommonDetailActivity.class);
					intent.putExtra("service_type", ServiceDetailFragment.TYPE_RENT_CAR_SERVICE);
					break;
				case 4:
					intent = new Intent(getActivity(), CarClubDetailActivity.class);
					intent.putExtra("detail_type", 1);
					intent.putExtra("detail_id", bean.linkId);
					break;
				case 5:
					intent = new Intent(getActivity(), CarClubDetailActivity.class);
					intent.putExtra("detail_type", 0);
					intent.putExtra("detail_id", bean.linkId);
					break;
				case 6:
					intent = new Intent(getActivity(), CarClubDetailActivity.class);
					intent.putExtra("detail_type", 2);
					intent.putExtra("detail_id", bean.linkId);
					break;
				case 7:
					intent = new Intent(getActivity(), CommonDetailActivity.class);
					intent.putExtra("service_type", ServiceDetailFragment.TYPE_CAR_LOAN_SERVICE);
					break;
				case 8:
					intent = new Intent(getActivity(), CommonDetailActivity.class);
					intent.putExtra("service_type", ServiceDetailFragment.TYPE_VEHICLE_MORTGAGE_SERVICE);
					break;
				case 9:
					intent = new Intent(getActivity(), CommonDetailActivity.class);
					intent.putExtra("service_type", ServiceDetailFragment.TYPE_INSURANCE_SERVICE);
					break;

				default:
					break;
				}
			} else if (bean.link == 2) {
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", bean.url);
				intent.putExtra("title", bean.linkTitle);
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	/**
	 * Sets the flag even when there are no banners yet, so a later getData success that calls this
	 * again starts the loop. If a chain is still pending, only the flag is set and the pending
	 * message carries on. For example, onStop and then onStart within 2000 ms clear and reset the
	 * flag before the message fires, so the old chain continues and no second chain is added.
	 */
	private void startLoopCarousel() {
		isCarouselFlag = true;
		if (mAdvertList != null && mAdvertList.size() != 0) {
			if (isEndCarousel) {
				isEndCarousel = false;
				mHandler.sendEmptyMessageDelayed(NEXT_PAGE_CODE, 2000);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding only clears the flag; the pending message then sees it cleared and marks the
		// chain ended.
		if (hidden) {
			isCarouselFlag = false;
		} else {
			startLoopCarousel();
		}
	};

	@Override
	public void onStart() {
		startLoopCarousel();
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stopping works like hiding: the current chain ends at its next message.
		isCarouselFlag = false;
		super.onStop();
	}

	private <T> void getData() {
		// The banner list takes no parameters. A failure is ignored, so the carousel keeps
		// whatever it showed before.
		ApiClient.getCustomApiClient(null).customPostMethod("/api/banner/list", null, new Callback<BaseData<T>>() {

			@Override
			public void success(BaseData<T> baseData, Response response) {
				if (baseData != null) {
					if (baseData.flag) {
						// With flag true but no banners, the old list and carousel stay unchanged.
						if (baseData.data != null && baseData.data.banners != null) {
							mAdvertList.clear();
							mAdvertList.addAll(baseData.data.banners);
							mAdapter.notifyDataSetChanged();
							mPageIndicator.notifyDataSetChanged();
							startLoopCarousel();
						}
					} else {
						if (!TextUtils.isEmpty(baseData.message)) {
							showToast(baseData.message);
						}
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	/**
	 * A logged-out user is sent to login. Otherwise the stored token is posted as "oldToken" while
	 * a local progress dialog shows "签到中...". Both callbacks close that dialog.
	 */
	private <T> void signIn() {
		if (!UserInfoUtil.getInstance(getActivity()).isLogin()) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oldToken", UserInfoUtil.getInstance(getActivity()).getToken());
			final DialogHelper dh = new DialogHelper(getActivity());
			dh.startProgressDialog();
			dh.setDialogMessage("签到中...");

			ApiClient.getCustomApiClient(null).customPostMethod("/api/sign/signin", params, new Callback<BaseData<T>>() {

				@Override
				public void success(BaseData<T> baseData, Response response) {
					dh.stopProgressDialog();
					if (baseData != null) {
						if (baseData.flag) {
							// A non-empty returned Token replaces the stored one.
							if (baseData.data != null && !TextUtils.isEmpty(baseData.data.Token)) {
								UserInfoUtil.getInstance(getActivity()).setToken(baseData.data.Token);
							}
							// A point of 0 is treated as no update, so the stored user's points
							// change only for a non-zero value, which then overwrites them.
							if (baseData.data != null && baseData.data.point != 0) {
								UserBean user = UserInfoUtil.getInstance(getActivity()).getCurrentUser();
								user.point = baseData.data.point;
								UserInfoUtil.getInstance(getActivity()).setCurrentUser(user);
							}
							FastDialogUtils.getInstance().createSingleButtonDialog(getActivity(), "签到成功");
						} else {
							showError(baseData.message);
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
					dh.stopProgressDialog();
					showToast("签到失败");
				}
			});
		}
	}

}
