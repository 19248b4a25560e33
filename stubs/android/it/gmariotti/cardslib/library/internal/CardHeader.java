// Stand-in for the cardslib library (it.gmariotti.cardslib), written from its callers: only the
// members the app calls, plus what CardViewNative needs to draw a header.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A card's header: its inner layout is inflated by the card view and bound here. */
public class CardHeader {
	protected Context mContext;
	protected int mInnerLayout;
	protected String mTitle;

	public CardHeader(Context context, int innerLayout) {
		mContext = context;
		mInnerLayout = innerLayout;
	}

	public int getInnerLayout() {
		return mInnerLayout;
	}

	/**
	 * Stored only; unlike cardslib's header, this stub's empty binder never shows the title.
	 */
	public void setTitle(String title) {
		mTitle = title;
	}

	/** Binds the header into view, its inflated inner layout. */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}
}
