/*
 * Downloads one image from a URL string on a background thread, decodes it into a Bitmap and
 * passes the result to the callback in onPostExecute, which runs on the UI thread; a null result
 * means the download or decode failed.
 */
package com.ralsavo.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {
    final DownloadImageCallbackInterface mCallback;

    public DownloadImageTask(DownloadImageCallbackInterface callback) {
        this.mCallback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        // Expects at least one argument; only the first URL is downloaded and any others are
        // ignored.
        return downloadImage(args[0]);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // The callback receives null whenever downloadImage failed, so it must handle a null
        // bitmap.
        mCallback.onDownloadFinished(result);
    }

    private Bitmap downloadImage(String strUrl) {

        Bitmap bitmap=null;
        InputStream iStream=null;
        try {
            Log.w("ContentValues", "^^^^^^ DownloadImageTask::downloadImage::strUrl="+strUrl);
            URL url = new URL(strUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setUseCaches(true);
            iStream = urlConnection.getInputStream();
            // decodeStream returns null if the bytes are not a decodable image, and that null is
            // returned as the result.
            bitmap = BitmapFactory.decodeStream(iStream);
            if (iStream!=null) {
                iStream.close();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a network error, is logged and turned into a
            // null result.
            Log.e("Error reading file", e.toString());
            return null;
        }

        return bitmap;
    }

}
