/*
 * Stand-in for the map balloon library (com.readystatesoftware.mapviewballoons), which no
 * registry serves, written from this app's calls: markers whose tap shows a balloon with the
 * item over the map, above the marker; a tap on the balloon calls onBalloonTap(index, item).
 */
package com.readystatesoftware.mapviewballoons;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mapView;
	private final int bottomOffset;
	private BalloonOverlayView<Item> balloon = null;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		this.bottomOffset = defaultMarker.getBounds().height() / 2;
	}

	public MapView getMapView() {
		return mapView;
	}

	public int getBalloonBottomOffset() {
		return bottomOffset;
	}

	protected abstract BalloonOverlayView<Item> createBalloonOverlayView();

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected boolean onTap(final int index) {
		final Item item = getItem(index);
		if (balloon != null)
			mapView.removeView(balloon);
		balloon = createBalloonOverlayView();
		balloon.setData(item);
		balloon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBalloonTap(index, item);
			}
		});
		balloon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Math.max(0, p.x - balloon.getMeasuredWidth() / 2);
		params.topMargin = Math.max(0, p.y - balloon.getMeasuredHeight());
		mapView.addView(balloon, params);
		return true;
	}
}
