// Stand-in for the cardslib library (it.gmariotti.cardslib), written from its callers: it draws
// the card's header (its inner layout) above the card's inner elements in a LinearListView.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

public class CardViewNative extends LinearLayout {
	protected Card mCard;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return mCard;
	}

	public void setCard(Card card) {
		mCard = card;
		removeAllViews();
		CardHeader header = card.getCardHeader();
		if (header != null) {
			View headerView = LayoutInflater.from(getContext()).inflate(header.getInnerLayout(), this, false);
			header.setupInnerViewElements(this, headerView);
			addView(headerView);
		}
		LinearListView inner = new LinearListView(getContext());
		card.setupInnerViewElements(this, inner);
		addView(inner);
	}

	/** Draws card in place of the current one. */
	public void replaceCard(Card card) {
		setCard(card);
	}
}
