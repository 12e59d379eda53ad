package com.velvonia.clockwidget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil
{
	/**
	 * Scales a value given for a density of 1 to this screen's density.
	 */
	public static float pixelResToDensity(Context contxt, float value)
	{
		// For example, 10 at density 1.5 gives 15 pixels.
		return value * contxt.getResources().getDisplayMetrics().density;
	}

	public static Bitmap getResized(float sx, float sy, Bitmap img)
	{
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		// Filtering is on. The result is a new bitmap of about width*sx by height*sy.
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
	}
}
