/*
 * Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client gives one fix per
 * start() whatever the options, so they are accepted and not kept.
 */
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setAddrType(String addrType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
