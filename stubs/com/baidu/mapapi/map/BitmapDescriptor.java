/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (a marker image). The stand-in map draws no
 * images, so it carries nothing.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
