/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves:
 * moves and zooms its MapView at once, without animation.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.centro = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoom) {
		mapView.zoom = Math.max(1, Math.min(21, zoom));
		mapView.span = null;
		mapView.invalidate();
		return mapView.zoom;
	}

	/** The largest zoom that shows the span; worked out once the map has its size. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.span = new int[] { latSpanE6, lonSpanE6 };
		mapView.requestLayout();
		mapView.invalidate();
	}
}
