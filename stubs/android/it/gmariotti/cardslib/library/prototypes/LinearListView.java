// Stand-in for the cardslib library (it.gmariotti.cardslib), written from its callers: a vertical
// list that holds every row at once (no scrolling, no recycling).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout {
	public LinearListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
}
