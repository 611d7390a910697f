/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves:
 * turns a point of the map into pixels of the MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/**
	 * This stub has only toPixels, whereas Maps v1 also declares fromPixels and
	 * metersToEquatorPixels.
	 */
	Point toPixels(GeoPoint in, Point out);
}
