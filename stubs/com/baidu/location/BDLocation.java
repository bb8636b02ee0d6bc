/*
 * Stand-in for the Baidu location SDK's BDLocation: one position fix.
 */
package com.baidu.location;

public class BDLocation {
    private double mLatitude;
    private double mLongitude;
    private float mRadius;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /** 定位精度, 米 */
    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }
}
