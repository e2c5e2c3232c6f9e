// Stand-in for Baidu Map's MapPoi (a tapped map label); the stand-in map draws none.
package com.baidu.mapapi.map;

public final class MapPoi {
}
