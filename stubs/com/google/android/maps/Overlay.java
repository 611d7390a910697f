/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves:
 * something drawn over the map, and told of taps on it.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at (x, y) pixels of the map; true when the overlay took it. */
	boolean onTap(float x, float y, MapView mapView) {
		// Maps v1 instead has a public onTap(GeoPoint, MapView), which gives the map point rather
		// than pixels.
		return false;
	}
}
