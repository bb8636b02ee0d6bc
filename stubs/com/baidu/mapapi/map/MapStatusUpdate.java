/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (a camera change). The stand-in map has no
 * camera, so it carries nothing.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    MapStatusUpdate() {
    }
}
