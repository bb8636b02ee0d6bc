/*
 * Stand-in for the Baidu map SDK's BaiduMap. It draws nothing, but keeps the overlays the app adds
 * and the marker-click listener it sets. Test hooks: getMarkers(), performMarkerClick(Marker).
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
    private OnMarkerClickListener mMarkerClickListener;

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
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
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
}
