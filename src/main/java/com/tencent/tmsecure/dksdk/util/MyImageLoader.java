/*
 * Downloads bitmaps over HTTP on background threads and passes each result to a Handler, which
 * sets it on the ImageView on the Handler's thread. A separate 20-entry LruCache is reachable only
 * through the add and get methods.
 */
package com.tencent.tmsecure.dksdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image per call on a new thread; each bitmap goes to the ImageView of its own call.
 */
public class MyImageLoader {
	/**
	 * With the default sizeOf, the limit of 20 counts entries, not bytes, so a 21st distinct URL
	 * evicts the least recently used one.
	 */
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

	/**
	 * The first bitmap cached for a URL is kept; later ones are ignored.
	 */
	public void addBitmapToCache(String string_url, Bitmap bitmap) {
		if (getBitmapFromCache(string_url) == null) {
			mCache.put(string_url, bitmap);
		}
	}


	public Bitmap getBitmapFromCache(String url) {
		return mCache.get(url);
	}

	public void showImageByThread(final ImageView imageView, final String imageUrl) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Bitmap bitmap = getBitmapFromUrl(imageUrl);
				Message message = Message.obtain();
				// The view and its bitmap travel together in one array so the handler pairs each
				// result with its own view; bitmap is null when the download failed.
				message.obj = new Object[]{imageView, bitmap};
				mHandler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * Built without a Looper argument, it binds to the Looper of the thread that constructs this
	 * loader, so that thread must have one and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object[] loaded = (Object[]) msg.obj;
			((ImageView) loaded[0]).setImageBitmap((Bitmap) loaded[1]);
		}
	};


	public Bitmap getBitmapFromUrl(String urlString) {
		InputStream is = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(connection.getInputStream());
			// Decoding yields null for unreadable data; the finally block still closes the stream
			// and disconnects after the result is taken.
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (connection != null)
					connection.disconnect();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Reached only after an exception was caught, such as a malformed URL or an I/O failure.
		return null;

	}
}
