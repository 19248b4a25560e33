/*
 * Parses colour strings and picks black or white text for a background.
 */
package util;

import android.graphics.Color;

public class ColorUtils {
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}

	/** White for a dark background, black for a light one. */
	public static int getForegroundColor(String background) {
		int c = parseColor(background);
		// These weights give a luminance between 0 and 1. Pure green gives 0.587, which is below
		// 0.6, so it gets white text.
		double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
		return luminance < 0.6 ? Color.WHITE : Color.BLACK;
	}
}
