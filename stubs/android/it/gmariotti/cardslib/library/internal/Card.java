// Stand-in for the cardslib library (it.gmariotti.cardslib), written from its callers: only the
// members the app calls, plus what CardViewNative needs to draw a card.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A card: an optional header and inner elements, drawn by a CardViewNative. */
public class Card {
	protected Context mContext;
	protected CardHeader mCardHeader;

	public Card(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addCardHeader(CardHeader cardHeader) {
		mCardHeader = cardHeader;
	}

	public CardHeader getCardHeader() {
		return mCardHeader;
	}

	/** Binds the card's inner elements into view, a child of parent. */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}
}
