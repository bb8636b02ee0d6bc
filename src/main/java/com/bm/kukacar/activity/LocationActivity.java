/*
 * Shows a store's position on a map together with its distance from the user. The store arrives as
 * a serialized MapDialogBean under MAP_DIALOG_BEAN; init sets up the map, starts the location
 * client and then reads and draws the bean. Distance is measured from the store to the coordinates
 * last saved in the "location" preferences, so the first draw uses whatever fix was stored
 * earlier. When a fresh fix arrives, the listener saves it, redraws, and stops the client, and
 * onDestroy releases the client and the map view.
 */
package com.bm.kukacar.activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.MapDialogBean;
import com.bm.kukacar.utils.SharedPreferencesUtil;
import com.bm.kukacar.views.LocationDialogView;

/**
 * 显示地图和店面地理位置页面
 * 
 */
public class LocationActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	// 定位相关声明
	private LocationClient mLocationClient;
	private MyLocationListenner mLocationListener;

	private MapDialogBean mMapDialogBean;

	private LocationDialogView mMapDialog;

	private SharedPreferencesUtil sp;

	/**
	 * Intent extra key callers use to pass the MapDialogBean.
	 */
	public static final String MAP_DIALOG_BEAN = "map_dialogbean";

	@Override
	public int inflateContentView() {
		return R.layout.activity_location_layout;
	}

	@Override
	public void findViews() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapDialog = (LocationDialogView) findViewById(R.id.compent_dialog);

	}

	@Override
	public void init() {
		setTitleText("查看地理位置");
		sp = new SharedPreferencesUtil(this, "location");
		// mBaiduMap must be set before initMap and getMyLocation, which both use it.
		mBaiduMap = mMapView.getMap();

		initMap();
		getMyLocation();
		// getData runs after the location client starts, but its first draw uses saved
		// preferences, not the new fix.
		getData();
	}

	@Override
	public void addListeners() {

	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置普通地图
		mMapView.showZoomControls(false);// 不显示缩放控件

		// Level 15 is the starting zoom; later camera moves in updateMapView change only the
		// centre.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.setMapStatus(msu);

		// The location layer must be enabled for setMyLocationData in the listener to draw the
		// user's position.
		mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
	}

	/**
	 * 获取Location
	 */
	private void getMyLocation() {
		mLocationClient = new LocationClient(this);
		mLocationListener = new MyLocationListenner();
		mLocationClient.registerLocationListener(mLocationListener);// 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// "bd09ll" is the coordinate system of the fixes, which then feed DistanceUtil along with
		// the store's coordinates.
		option.setCoorType("bd09ll");
		// The 5000 ms repeat rarely matters because the listener stops the client after its first
		// non-null fix.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setAddrType("all");
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 更新地图视图
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void updateMapView(double latitude, double longitude) {
		try {
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(new LatLng(latitude, longitude));
			if (mBaiduMap != null) {
				mBaiduMap.animateMapStatus(u);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加覆盖视图
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void addOverlayView(double latitude, double longitude) {
		LatLng latlng = new LatLng(latitude, longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.mipmap.mark_hong);
		MarkerOptions option = new MarkerOptions().position(latlng).icon(bitmap);
		mBaiduMap.addOverlay(option);
	}

	/**
	 * 更新视图和计算两点之间的距离
	 */
	private void updateView() {
		if (mMapDialog != null) {
			LatLng p1 = new LatLng(mMapDialogBean.latitude,
					mMapDialogBean.longitude);
			// If no coordinates were saved yet or they don't parse, the exception is swallowed and
			// the user point stays at 0, 0.
			double latitude = 0;
			double longitude = 0;
			try {
				latitude = Double.valueOf(sp.getStringByKey("latitude"));
				longitude = Double.valueOf(sp.getStringByKey("longitude"));
			} catch (Exception e) {

			}
			LatLng p2 = new LatLng(latitude, longitude);

			// Stored in the bean so that mMapDialog.updateView can display it.
			mMapDialogBean.distance = DistanceUtil.getDistance(p1, p2);

			// Called on the first draw and again after each fix, so the store marker may be added
			// more than once.
			addOverlayView(mMapDialogBean.latitude, mMapDialogBean.longitude);
			updateMapView(mMapDialogBean.latitude, mMapDialogBean.longitude);

			mMapDialog.updateView(mMapDialogBean);
		}
	}

	/**
	 * 获取传递过来的数据对象
	 */
	private void getData() {
		mMapDialogBean = (MapDialogBean) getIntent().getSerializableExtra(
				MAP_DIALOG_BEAN);

		updateView();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before stopping keeps a late callback from reaching the listener while the
		// map view is being torn down.
		mLocationClient.unRegisterLocationListener(mLocationListener);
		mLocationClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix or a map view already cleared is ignored and the client keeps running
			// until a usable fix comes.
			if (location == null || mMapView == null) {
				return;
			} else {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(0)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);

				// 保存我当前的位置坐标信息
				sp.saveString("latitude", "" + location.getLatitude());
				sp.saveString("longitude", "" + location.getLongitude());

				updateView();

				// Only one fix is used: after the first usable fix the listener detaches itself
				// and stops the client.
				mLocationClient.unRegisterLocationListener(mLocationListener);
				mLocationClient.stop();
			}
		}
	}
}
