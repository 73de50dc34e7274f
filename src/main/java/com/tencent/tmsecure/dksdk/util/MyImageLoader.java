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
 * Loads one image per call on a new thread. mImageView and url are overwritten by each call, so
 * overlapping loads all go to the last ImageView.
 */
public class MyImageLoader {
	private LruCache<String, Bitmap> mCache;
	private ImageView mImageView;
	private String url;

	/**
	 * The first bitmap cached for a URL is kept; later ones are ignored. mCache is never created
	 * here, so callers must not use these methods before it is assigned.
	 */
	public void addBitmapToCache(String string_url, Bitmap bitmap) {
		if (getBitmapFromCache(string_url) == null) {
			mCache.put(string_url, bitmap);
		}
	}


	public Bitmap getBitmapFromCache(String url) {
		return mCache.get(url);
	}

	public void showImageByThread(ImageView imageView, final String imageUrl) {
		mImageView = imageView;
		url = imageUrl;
		new Thread() {
			@Override
			public void run() {
				super.run();
				Bitmap bitmap = getBitmapFromUrl(imageUrl);
				Message message = Message.obtain();
				message.obj = bitmap;
				mHandler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * Created with no Looper argument, so it binds to the creating thread's Looper; construct the
	 * loader on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mImageView.setImageBitmap((Bitmap) msg.obj);
		}
	};


	/**
	 * Returns null on any network or decode failure; decodeStream also gives null for data it
	 * cannot decode.
	 */
	public Bitmap getBitmapFromUrl(String urlString) {
		Bitmap bitmap;
		InputStream is = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(connection.getInputStream());
			bitmap = BitmapFactory.decodeStream(is);
			connection.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;

	}
}
