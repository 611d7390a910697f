/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves:
 * a list of markers drawn with one drawable; a tap inside a marker calls onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private int numero = 0;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Centres the drawable on the point. */
	protected static Drawable boundCenter(Drawable d) {
		d.setBounds(-d.getIntrinsicWidth() / 2, -d.getIntrinsicHeight() / 2, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
		return d;
	}

	/** Puts the middle of the drawable's bottom edge on the point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		d.setBounds(-d.getIntrinsicWidth() / 2, -d.getIntrinsicHeight(), d.getIntrinsicWidth() / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again after the list has changed. */
	protected final void populate() {
		numero = size();
	}

	/**
	 * This stub calls createItem on each call, whereas Maps v1 creates the items once, in
	 * populate(), and returns those.
	 */
	public final Item getItem(int i) {
		return createItem(i);
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Rect riquadro(int i, MapView mapView) {
		Point p = mapView.getProjection().toPixels(getItem(i).getPoint(), null);
		Rect r = new Rect(defaultMarker.getBounds());
		r.offset(p.x, p.y);
		return r;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		for (int i = 0; i < numero; i++) {
			Rect r = riquadro(i, mapView);
			Rect bounds = defaultMarker.copyBounds();
			defaultMarker.setBounds(r);
			defaultMarker.draw(canvas);
			defaultMarker.setBounds(bounds);
		}
	}

	@Override
	boolean onTap(float x, float y, MapView mapView) {
		for (int i = numero - 1; i >= 0; i--)
			if (riquadro(i, mapView).contains((int) x, (int) y))
				return onTap(i);
		return false;
	}
}
