// Stand-in for the cardslib library (it.gmariotti.cardslib), written from its callers: only the
// members the app calls, plus what CardViewNative needs to draw the rows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.ArrayList;
import java.util.List;

/** A card with a header and one row per child; a row tap reaches the child's listener. */
public abstract class CardWithList extends Card {
	protected List<ListObject> mChildren = new ArrayList<ListObject>();

	public CardWithList(Context context) {
		super(context);
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract View setupChildView(int childPosition, ListObject object, View convertView, ViewGroup parent);

	public abstract int getChildLayoutId();

	/** Builds the header, the card and the children. */
	public void init() {
		CardHeader header = initCardHeader();
		if (header != null)
			addCardHeader(header);
		initCard();
		mChildren = initChildren();
		if (mChildren == null)
			mChildren = new ArrayList<ListObject>();
	}

	/** Adds one row per child to view, a LinearListView. */
	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		final LinearListView list = (LinearListView) view;
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		for (int i = 0; i < mChildren.size(); i++) {
			final int position = i;
			final ListObject child = mChildren.get(i);
			View row = setupChildView(i, child, inflater.inflate(getChildLayoutId(), list, false), list);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (child.getOnItemClickListener() != null)
						child.getOnItemClickListener().onItemClick(list, v, position, child);
				}
			});
			list.addView(row);
		}
	}

	public interface ListObject {
		void setOnItemClickListener(OnItemClickListener onItemClickListener);

		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, ListObject object);
	}

	public static class DefaultListObject implements ListObject {
		protected OnItemClickListener mOnItemClickListener;

		/**
		 * parentCard is ignored here; cardslib's DefaultListObject keeps it as the object's parent
		 * card.
		 */
		public DefaultListObject(Card parentCard) {
		}

		@Override
		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			mOnItemClickListener = onItemClickListener;
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return mOnItemClickListener;
		}
	}
}
