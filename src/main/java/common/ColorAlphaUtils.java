/*
 * Scales each colour channel by 1 minus fraction and truncates, so red 200 with fraction 0.25
 * becomes 150.
 */
package common;

import android.graphics.Color;

public class ColorAlphaUtils {
	/** Darkens color by fraction (0 keeps it, 1 gives black); alpha stays. */
	public static int shade(int color, double fraction) {
		double f = 1 - fraction;
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * f),
				(int) (Color.green(color) * f), (int) (Color.blue(color) * f));
	}
}
