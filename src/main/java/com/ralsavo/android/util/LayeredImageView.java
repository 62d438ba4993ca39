package com.ralsavo.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

/**
 * An ImageView that draws extra drawables over its image, lowest layer number first. Each layer
 * draws at its own bounds in view coordinates. A layer is the drawable's callback, so animated
 * layers redraw the view.
 */
public class LayeredImageView extends ImageView {

	private final SparseArray<Drawable> layers = new SparseArray<Drawable>();

	public LayeredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Puts the drawable at the given layer number, replacing any drawable already there.
	 */
	public void addLayer(int layer, Drawable drawable) {
		Drawable old = layers.get(layer);
		if (old != null)
			old.setCallback(null);
		drawable.setCallback(this);
		layers.put(layer, drawable);
		invalidate();
	}

	public void removeAllLayers() {
		for (int i = 0; i < layers.size(); i++)
			layers.valueAt(i).setCallback(null);
		layers.clear();
		invalidate();
	}

	/**
	 * The superclass answers first: it knows the image and background drawables, which can
	 * invalidate while the constructor runs, before the layers field is set.
	 */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who) || layers.indexOfValue(who) >= 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < layers.size(); i++)
			layers.valueAt(i).draw(canvas);
	}
}
