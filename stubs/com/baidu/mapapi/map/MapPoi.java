// Stand-in for the Baidu map SDK's MapPoi: a point of interest tapped on the map (only its type is used).
package com.baidu.mapapi.map;

public class MapPoi {
}
