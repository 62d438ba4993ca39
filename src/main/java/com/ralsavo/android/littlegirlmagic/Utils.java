package com.ralsavo.android.littlegirlmagic;

import android.app.backup.BackupManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Date;

public class Utils {

	/**
	 * The integer logarithm of n in the given base, rounded down, so custLog(1 << 14, 2) is
	 * exactly 14. Worked out by repeated integer division, as a floating point quotient of
	 * logarithms can land just below a whole number. Gives 0 for n below the base.
	 */
	public int custLog(int n, int base) {
		int log = 0;
		while (n >= base) {
			n /= base;
			log++;
		}
		return log;
	}

	/**
	 * Left edge of the view in window coordinates, in pixels.
	 */
	public int getRelativeLeft(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location[0];
	}

	/**
	 * Top edge of the view in window coordinates, in pixels.
	 */
	public int getRelativeTop(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location[1];
	}

	/**
	 * The screen density relative to the default (160 dpi) one: 1.0 on mdpi, 2.0 on xhdpi.
	 */
	public float getDefaultDensity() {
		DisplayMetrics metrics = MyApp.getContext().getResources().getDisplayMetrics();
		return metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
	}

	/**
	 * Whole hours, minutes or seconds elapsed since the timestamp (milliseconds), rounded down.
	 */
	public int getAge(long timestamp, String unit) {
		long millis = new Date().getTime() - timestamp;
		switch (unit) {
			case "hour":
				return (int) (millis / (60 * 60 * 1000));
			case "minute":
				return (int) (millis / (60 * 1000));
			case "second":
				return (int) (millis / 1000);
			default:
				throw new IllegalArgumentException("Unknown unit: " + unit);
		}
	}

	/**
	 * Draws the text on a transparent bitmap just large enough to hold it. The size is in dp and
	 * scaled by the screen density.
	 */
	public Bitmap textAsBitmap(String text, Typeface typeface, float textSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize * getDefaultDensity());
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		float baseline = -paint.ascent();
		int width = (int) (paint.measureText(text) + 0.5f);
		int height = (int) (baseline + paint.descent() + 0.5f);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, 0, baseline, paint);
		return bitmap;
	}

	/**
	 * Tells the backup manager that the preferences changed, so it schedules a backup through
	 * PrefsBackupAgent.
	 */
	public void backupData(Context context) {
		new BackupManager(context).dataChanged();
	}
}
