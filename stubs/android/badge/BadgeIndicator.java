// Stand-in for a badge library's badge interface, written from its callers (HomeListAdapter):
// only the members they use.
package badge;

public interface BadgeIndicator {
	BadgeIndicator setBadgeText(String text);

	BadgeIndicator setBadgeBackgroundColor(int color);

	BadgeIndicator setBadgeTextColor(int color);

	void hide(boolean animate);
}
