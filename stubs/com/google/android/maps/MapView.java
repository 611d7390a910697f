/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves.
 * No tiles: a plain background on which every overlay draws its markers at points projected
 * from the centre and the zoom (256 pixels for 360 degrees at zoom 0, doubling each level).
 * A tap goes to the overlays, topmost first.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	GeoPoint centro = new GeoPoint(0, 0);
	int zoom = 1;
	int[] span = null;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private boolean satellite = false;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * In this stub this only changes the flat background colour drawn in dispatchDraw, while the
	 * real MapView switches to satellite imagery.
	 */
	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
		invalidate();
	}

	public Projection getProjection() {
		adattaZoom();
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null)
					out = new Point();
				out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - centro.getLongitudeE6()) * pixelPerGrado() / 1E6);
				out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - centro.getLatitudeE6()) * pixelPerGrado() / 1E6);
				return out;
			}
		};
	}

	private double pixelPerGrado() {
		return 256.0 * Math.pow(2, zoom) / 360.0;
	}

	private void adattaZoom() {
		if (span == null || getWidth() == 0 || getHeight() == 0)
			return;
		double gradiLat = Math.max(span[0], 1) / 1E6;
		double gradiLon = Math.max(span[1], 1) / 1E6;
		double scala = Math.min(getWidth() / gradiLon, getHeight() / gradiLat) * 360.0 / 256.0;
		zoom = Math.max(1, Math.min(21, (int) Math.floor(Math.log(scala) / Math.log(2))));
		span = null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(60, 110, 70) : Color.rgb(225, 220, 200));
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
		super.dispatchDraw(canvas);
	}

	/**
	 * No move event pans the map in this stub, unlike the real MapView, which scrolls when
	 * dragged; only the up event is passed to the overlays.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(event.getX(), event.getY(), this))
					return true;
			performClick();
		}
		return super.onTouchEvent(event);
	}
}
