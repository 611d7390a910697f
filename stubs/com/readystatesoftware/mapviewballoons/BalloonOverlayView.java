/*
 * Stand-in for the map balloon library (com.readystatesoftware.mapviewballoons), which no
 * registry serves, written from this app's calls: the balloon over a marker. Its frame is a
 * light box; subclasses put their views in it (setupView) and fill them (setBalloonData).
 */
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.maps.OverlayItem;

public abstract class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	private final LinearLayout riquadro;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		riquadro = new LinearLayout(context);
		riquadro.setOrientation(LinearLayout.VERTICAL);
		riquadro.setBackgroundColor(Color.rgb(255, 250, 230));
		riquadro.setPadding(10, 10, 10, 10);
		setPadding(0, 0, 0, balloonBottomOffset);
		addView(riquadro, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		setupView(context, riquadro);
	}

	protected abstract void setupView(Context context, ViewGroup parent);

	protected abstract void setBalloonData(Item item, ViewGroup parent);

	void setData(Item item) {
		setBalloonData(item, riquadro);
	}
}
