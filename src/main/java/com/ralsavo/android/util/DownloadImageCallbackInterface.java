package com.ralsavo.android.util;

import android.graphics.Bitmap;

/**
 * Called by DownloadImageTask on the UI thread. The bitmap is null when the download or decoding
 * failed.
 */
public interface DownloadImageCallbackInterface {
	void onDownloadFinished(Bitmap bitmap);
}
