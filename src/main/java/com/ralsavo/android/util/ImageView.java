package com.ralsavo.android.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's ImageView, declared in layouts under this name.
 */
public class ImageView extends android.widget.ImageView {

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
