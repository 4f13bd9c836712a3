package com.adsmogo.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen density and size, and dp to pixels.
 */
public final class AdsMogoScreenCalc {

	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int convertToScreenPixels(int dp, double density) {
		// Truncates toward zero: 50 dp at 1.5 gives 75, while 33 dp at 1.5 gives 49, not 49.5.
		return (int) (dp * density);
	}

	/** The screen's width and height in pixels. */
	public static int[] getWidthAndHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The values follow the current orientation, so width and height swap when the screen
		// rotates.
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
