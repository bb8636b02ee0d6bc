/*
 * Stand-in for the Baidu map SDK's BaiduMap. It draws nothing, but keeps the overlays the app adds
 * and the listeners it sets. Test hooks: getMarkers(), performMarkerClick(Marker),
 * performMapClick(LatLng), getLocationData().
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Overlay> mOverlays = new ArrayList<>();
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private MyLocationData mLocationData;

    BaiduMap() {
    }

    public void setMapType(int type) {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** 清除所有图层 */
    public void clear() {
        mOverlays.clear();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        mOverlays.add(overlay);
        return overlay;
    }

    /** Test hook: the last location data the app set. */
    public MyLocationData getLocationData() {
        return mLocationData;
    }

    /** Test hook: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : mOverlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** Test hook: a tap on a marker; returns what the app's listener returned (false if none). */
    public boolean performMarkerClick(Marker marker) {
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    /** Test hook: a tap on the map outside any marker. */
    public void performMapClick(LatLng latLng) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(latLng);
        }
    }
}
