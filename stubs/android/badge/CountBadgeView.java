// Stand-in for a badge library's count badge, written from its callers (HomeListAdapter).
package badge;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A small rounded text view that attachTo adds to the target view group. */
public class CountBadgeView extends TextView implements BadgeIndicator {
	private final GradientDrawable background = new GradientDrawable();

	public CountBadgeView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		background.setCornerRadius(px(12, true));
		setBackground(background);
		setMinWidth((int) px(24, true));
	}

	private float px(float value, boolean isDp) {
		return isDp ? value * getResources().getDisplayMetrics().density : value;
	}

	public CountBadgeView setBadgePadding(float padding, boolean isDp) {
		int p = (int) px(padding, isDp);
		setPadding(p, p, p, p);
		return this;
	}

	public CountBadgeView setBadgeTextSize(float size, boolean isSp) {
		setTextSize(isSp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
		return this;
	}

	public CountBadgeView setShowShadow(boolean show) {
		setElevation(show ? px(2, true) : 0);
		return this;
	}

	public CountBadgeView setOffset(float x, float y, boolean isDp) {
		setTranslationX(px(x, isDp));
		setTranslationY(px(y, isDp));
		return this;
	}

	public CountBadgeView attachTo(ViewGroup target) {
		target.addView(this);
		return this;
	}

	@Override
	public CountBadgeView setBadgeText(String text) {
		setText(text);
		setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public CountBadgeView setBadgeBackgroundColor(int color) {
		background.setColor(color);
		return this;
	}

	@Override
	public CountBadgeView setBadgeTextColor(int color) {
		setTextColor(color);
		return this;
	}

	@Override
	public void hide(boolean animate) {
		setVisibility(View.GONE);
	}
}
