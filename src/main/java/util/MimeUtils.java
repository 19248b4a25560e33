/*
 * Looks up a MIME type from the extension of a file path.
 */
package util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeUtils {
	/** The MIME type for the path's extension, or null when it has none or it is unknown. */
	public static String getMimeType(String path) {
		int dot = path.lastIndexOf('.');
		// A dot before the last slash belongs to a directory, so dir.v2/file has no extension; a
		// trailing dot gives an empty extension.
		if (dot < 0 || dot < path.lastIndexOf('/'))
			return null;
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ROOT));
	}
}
