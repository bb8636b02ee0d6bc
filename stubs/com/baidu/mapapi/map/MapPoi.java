/*
 * Stand-in for the Baidu map SDK's MapPoi (a point of interest on the base map); the app only names
 * the type.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
