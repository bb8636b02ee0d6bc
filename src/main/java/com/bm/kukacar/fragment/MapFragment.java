/*
 * Shows a map centred on the device's position and marks the nearby stores returned by the store
 * list request. init sets up the map and starts a location client. The first fix re-centres the
 * map, saves the coordinates in the "location" preferences, stops the client and calls
 * getNearList. getNearList posts those coordinates, refills mDataList and has updateView draw one
 * numbered marker per store. Tapping a marker finds its store through the "position" index in the
 * marker's extra bundle and shows it in the dialog view, whose two buttons lead to the mall or to
 * booking a car wash.
 */
package com.bm.kukacar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bm.kukacar.R;
import com.bm.kukacar.activity.CarTypeActivity;
import com.bm.kukacar.activity.ChoosePayWayActivity;
import com.bm.kukacar.activity.LoginActivity;
import com.bm.kukacar.activity.MallActivity;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.MapDialogBean;
import com.bm.kukacar.bean.StoreBean;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.DisplayUtil;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.SharedPreferencesUtil;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.MapDialogView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @Description: 首页地图
 */
public class MapFragment extends BaseFragmentWithTitleBar {
    /**
     * Request code for the car type picker; onActivityResult reacts only to results carrying this
     * code.
     */
    public static final int REQUEST_CAR_TYPE_CODE = 4;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private MapDialogView mMapDialog;
    private ImageView mIvLocation;
    private LocationClient mLocationClient;
    /**
     * Preferences file "location" holding the last fix as strings under "latitude" and
     * "longitude"; the location listener writes it, and getNearList and updateView read it back,
     * which is how they share the position.
     */
    private SharedPreferencesUtil mLocationSp;

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_map;
    }

    @Override
    protected void findViews(View view) {
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mMapDialog = (MapDialogView) view.findViewById(R.id.compent_dialog);
        mIvLocation = (ImageView) view.findViewById(R.id.iv_location);
    }

    @Override
    protected void init() {
        setTitleText("示例汽车");
        hideIvLeftOperate();
        // Created before getMyLocation starts the client, because the listener writes the fix into
        // it.
        mLocationSp = new SharedPreferencesUtil(getActivity(), "location");
        // The map object must be taken from the view before initMap, which configures it.
        mBaiduMap = mMapView.getMap();
        initMap();
        getMyLocation();
    }

    private void initMap() {
        // 普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 隐藏缩放按钮
        mMapView.showZoomControls(false);
        // 设置地图等级
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        // updateMapView later only moves the centre, so this zoom level stays until the user
        // changes it.
        mBaiduMap.setMapStatus(msu);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
    }

    /**
     * 定位自身
     */
    private void getMyLocation() {
        // The client and its options are built once and reused; later calls, such as from the
        // location button, only restart the client if it is stopped.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getActivity());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            // The 5000 ms span asks for repeated fixes, but the listener stops the client after
            // handling its first one.
            option.setScanSpan(5000);
            option.setAddrType("all");
            // 返回的定位结果包含地址信息
            option.setIsNeedAddress(true);
            mLocationClient.setLocOption(option);
        }
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        // A new listener is added on every call, and each one unregisters itself after it handles
        // one fix.
        mLocationClient.registerLocationListener(new MyLocationListenner());
    }

    @Override
    protected void addListeners() {
        mIvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener stopped the client after the last fix, so this starts it again; the
                // new fix re-centres the map and reloads the store list.
                getMyLocation();
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on the map outside any marker hides the store dialog.
                mMapDialog.hiddenView();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers drawn by updateView carry the bundle with "position"; any other
                // marker is left unhandled by returning false.
                if (marker == null || marker.getExtraInfo() == null) return false;

                // position is the index i that updateView stored, i.e. the store's index in
                // mDataList.
                int position = marker.getExtraInfo().getInt("position");
                mMapDialog.updateView(mDataList.get(position));
                updateMapView(marker.getPosition().latitude, marker.getPosition().longitude);
                return true;
            }
        });
        // The dialog reports each button tap together with the bean it is showing, and both go to
        // the handlers below.
        mMapDialog.setOnExtendClickListener(new MapDialogView.OnExtendClickListener() {
            @Override
            public void onMoreService(MapDialogBean bean) {
                moreService(bean);
            }

            @Override
            public void onRegisterWashCar(MapDialogBean bean) {
                registerWashCar(bean);
            }
        });
    }

    /**
     * 更多服务
     */
    private void moreService(MapDialogBean bean) {
        // A user who is not logged in is sent to the login screen; the chosen store is not kept,
        // so they must tap again afterwards.
        if (!UserInfoUtil.getInstance(getActivity()).isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), MallActivity.class);
            intent.putExtra("store_id", bean.storeId);
            startActivity(intent);
        }
    }

    /**
     * 进入预约洗车页面
     */
    private void registerWashCar(final MapDialogBean bean) {
        // Checks run in this order: login, store wash support, car type set, car type "4", then
        // confirmation. Example: a logged-in user with no car type on a wash store gets the car
        // type dialog; once the picker returns, onActivityResult sets the type and the next tap
        // reaches the confirmation.
        if (!UserInfoUtil.getInstance(getActivity()).isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (!bean.isWash) {
            showToast("该门店不支持洗车服务");
        } else if (UserInfoUtil.getInstance(getActivity()).getCurrentUser().carType == null) {
            FastDialogUtils.getInstance().createCustomDialog(getActivity(), "请先完善车辆类型", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked type comes back in onActivityResult under REQUEST_CAR_TYPE_CODE.
                    startActivityForResult(new Intent(getActivity(), CarTypeActivity.class), REQUEST_CAR_TYPE_CODE);
                }
            });
        } else if (UserInfoUtil.getInstance(getActivity()).getCurrentUser().carType.equals("4")) {
            showToast("其他车型请到店消费");
        } else {
            FastDialogUtils.getInstance().createCustomDialog(getActivity(), "确定洗车预约服务吗?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChoosePayWayActivity.class);
                    // The user is read again when the dialog is confirmed, so the car type at that
                    // moment decides the price.
                    UserBean user = UserInfoUtil.getInstance(getActivity()).getCurrentUser();
                    // Code "3" (越野车 in onActivityResult) pays washPriceBig and codes "1" and "2"
                    // pay washPrice; e.g. a washPriceBig of "30" gives 30.0 for both amounts.
                    if(user.carType.equals("3")){
                        intent.putExtra("pay_amount", Double.valueOf(bean.washPriceBig));
                        intent.putExtra("pay_cash_amount", Double.valueOf(bean.washPriceBig));
                    }else{
                        intent.putExtra("pay_amount", Double.valueOf(bean.washPrice));
                        intent.putExtra("pay_cash_amount", Double.valueOf(bean.washPrice));
                    }
                    // The full price goes in as both the total and the cash amount, with payment
                    // set to cash.
                    intent.putExtra("pay_type", ChoosePayWayActivity.PAY_BY_CASH);
                    intent.putExtra("is_wash_car_service", true);
                    intent.putExtra("wash_car_store_id", bean.storeId);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the car type picker is handled; a cancel leaves the user's
        // carType as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAR_TYPE_CODE) {
            if (data != null) {
                UserBean user = UserInfoUtil.getInstance(getActivity()).getCurrentUser();
                String carType = data.getStringExtra("car_type");
                // Turns the picker's label into the code "1" to "4" that registerWashCar checks;
                // any other label leaves carType unchanged.
                switch (carType) {
                    case "小轿车":
                        user.carType = "1";
                        break;
                    case "微型车":
                        user.carType = "2";
                        break;
                    case "越野车":
                        user.carType = "3";
                        break;
                    case "其他车型":
                        user.carType = "4";
                        break;
                }
                // The updated user is stored back, so registerWashCar sees the new car type on the
                // next tap, and handed on to the server, which charges the wash by it.
                UserInfoUtil.getInstance(getActivity()).setCurrentUser(user);
                UserInfoUtil.getInstance(getActivity()).uploadCarType();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the location client here keeps fixes from being delivered after the map view is
        // destroyed.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            // The map view is resumed and paused together with the fragment.
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 如果bdLocation为空或mMapView销毁后不再处理新接收的位置
            if (location == null || mMapView == null)
                return;

            // Sets the location dot from the fix's accuracy radius and coordinates, with direction
            // fixed at 0.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(0).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            updateMapView(location.getLatitude(), location.getLongitude());
            // Saved as text by string concatenation, e.g. 31.2304 becomes "31.2304"; getNearList
            // and updateView parse it back with Double.valueOf.
            mLocationSp.saveString("latitude", location.getLatitude() + "");
            mLocationSp.saveString("longitude", location.getLongitude() + "");
            // Unregistering and stopping means one fix is handled per round; the location button
            // starts the next round.
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
            // Called only after the coordinates are saved, because getNearList reads them back
            // from the preferences.
            getNearList();
        }
    }

    private void updateMapView(double latitude, double longitude) {
        try {
            // newLatLng moves only the centre and keeps the current zoom.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
            if (mBaiduMap != null) {
                mBaiduMap.animateMapStatus(u);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores from the last non-empty response, in server order; index i is what a marker keeps as
     * "position", and i + 1 is its label.
     */
    private ArrayList<MapDialogBean> mDataList = new ArrayList<>();

    /**
     * Redraws all store markers from mDataList. It returns early on an empty list, which
     * getNearList never hands it.
     */
    private void updateView() {
        if (mDataList == null || mDataList.size() == 0) return;

        // Both start at 0, and a missing or unparseable saved value leaves them there; 0 in either
        // one is taken as no fix, so a toast is shown and no markers are drawn.
        double latitude = 0, longitude = 0;
        try {
            latitude = Double.valueOf(mLocationSp.getStringByKey("latitude"));
            longitude = Double.valueOf(mLocationSp.getStringByKey("longitude"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (latitude == 0 || longitude == 0) {
            showToast("定位失败");
            return;
        }
        // 清除所有图层
        mBaiduMap.clear();
        // 添加Marker点
        for (int i = 0; i < mDataList.size(); i++) {
            LatLng point = new LatLng(mDataList.get(i).latitude, mDataList.get(i).longitude);
            Bundle bundle = new Bundle();
            // The index goes into the marker's bundle so the marker click listener can find the
            // store again.
            bundle.putInt("position", i);
            // 构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions()
                    .position(point)
                    .icon(getMarkerIcon(i))
                    .extraInfo(bundle);
            mBaiduMap.addOverlay(option);
        }
    }

    /**
     * 设置地图marker图标
     */
    private BitmapDescriptor getMarkerIcon(int i) {
        // Index 0 gets the mark_lv image and every other index gets mark_hong.
        Bitmap source;
        if (i == 0) {
            source = BitmapFactory.decodeResource(getResources(), R.mipmap.mark_lv);
        } else {
            source = BitmapFactory.decodeResource(getResources(), R.mipmap.mark_hong);
        }

        // The decoded resource is drawn into a new ARGB_8888 bitmap of the same size, since a
        // canvas needs a mutable bitmap to draw on.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint p = new Paint();
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(DisplayUtil.sp2px(getActivity(), 15));
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);// 设置画笔的锯齿效果
        p.setFilterBitmap(true);// 对文字进行滤波处理

        canvas.drawBitmap(source, 0, 0, p);
        // Draws the 1-based number at the icon's centre; with CENTER alignment x is the middle of
        // the text and y is its baseline. Example: i = 2 draws "3".
        canvas.drawText(String.valueOf(i + 1), source.getWidth() / 2, source.getHeight() / 2, p);
        return BitmapDescriptorFactory.fromBitmap(result);
    }

    /**
     * 获取附近的洗车服务点并添加到地图上
     */
    private <T> void getNearList() {
        // If nothing is saved or it fails to parse, both stay 0 and are sent as "0.0".
        double latitude = 0, longitude = 0;
        try {
            latitude = Double.valueOf(mLocationSp.getStringByKey("latitude"));
            longitude = Double.valueOf(mLocationSp.getStringByKey("longitude"));
        } catch (Exception e) {
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("lng", String.valueOf(longitude));
        params.put("lat", String.valueOf(latitude));
        params.put("selectTop", "2");
        ApiClient.getCustomApiClient(null).customPostMethod("/api/store/list", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                if (baseData != null) {
                    if (baseData.flag && baseData.data != null && baseData.data.stores != null) {
                        // An empty result returns before clearing, so the previous mDataList and
                        // its markers stay as they were.
                        if (baseData.data.stores.isEmpty()) return;
                        mDataList.clear();
                        for (int i = 0; i < baseData.data.stores.size(); i++) {
                            StoreBean store = baseData.data.stores.get(i);
                            boolean isWash;
                            // Only the exact value "1" counts as wash support; null, empty or any
                            // other value gives false.
                            if (TextUtils.isEmpty(store.isWash) || !store.isWash.equals("1")) {
                                isWash = false;
                            } else {
                                isWash = true;
                            }
                            // The first argument is the number i + 1, the same number
                            // getMarkerIcon draws on this store's marker.
                            MapDialogBean bean = new MapDialogBean(String.valueOf(i + 1), store.id, store.name,
                                    store.address, store.lat, store.lng, store.juli, isWash,
                                    store.washPrice, store.washPriceBig);
                            mDataList.add(bean);
                        }
                        updateView();
                    } else {
                        // Reached when flag is false or data or stores is missing; the server
                        // message is shown.
                        showError(baseData.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showToast("获取数据失败");
            }
        });
    }
}
