/*
 * Saves a PNG of a view's current drawing to the public Pictures folder and returns the file's
 * absolute path, or an empty string if writing fails.
 */
package com.prironia.onegigabyte;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ScreenshotSaver {

	private static Bitmap createBitmapFromView(View view, int width, int height) {
		Bitmap	bitmap	= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas			canvas	= new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	public static String saveScreenshot(View view) {

		String fullPath = null;
		FileOutputStream fos = null;

		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		folder.mkdir();

		final Calendar c = Calendar.getInstance();
		String formatDate = "s_" + new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.getDefault()).format(c.getTime());

		File file = new File(folder, formatDate + ".png");

		// prevent file overwriting
		int i = 0;
		while (file.exists()) {
			// Suffixes build up: if "s_T" exists, the next names tried are "s_T0", "s_T01" and
			// "s_T012", until one is free.
			formatDate += String.valueOf(i);
			file = new File(folder, formatDate + ".png");
			i++;
		}

		// create bitmap from the view
		Bitmap screenshot = createBitmapFromView(view, view.getWidth(), view.getHeight());

		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect.
			screenshot.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fullPath = file.getAbsolutePath();
		} catch (final Exception e) {
			fullPath = "";
		}
		finally {
			// fos stays null if the stream could not be opened; the exception that close then
			// throws is swallowed.
			try {fos.close();} catch (final Exception ignored) {}
		}

		return fullPath;
	}

}
