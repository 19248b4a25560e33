/*
 * Feeds a RecyclerView of FileEntry rows for a file browser home screen, where each entry's type
 * string picks one of four row kinds: header, group title, search box or regular item.
 * getItemViewType and onCreateViewHolder agree on the numbers 0 (header), 2 (group), 3 (search)
 * and 1 (everything else), and onBindViewHolder repeats the same type tests to choose the holder
 * cast. The search row forwards queries and clears to the owning FileBrowserFragment. Item rows
 * show a title, an optional subtitle, a count or check badge, and thumbnails loaded by Fresco.
 * setItems swaps the contents through a DiffUtil pass, and updateItem rebinds a single entry.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.portal.berita.islam.oce.R;

import com.appyet.context.ApplicationContext;
import com.appyet.fragment.FileBrowserFragment;
import com.appyet.fragment.FileBrowserFragment.FileEntry;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import badge.BadgeIndicator;
import badge.CountBadgeView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.facebook.imagepipeline.common.ResizeOptions;

import util.ErrorLogger;

import util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Resize target for thumbnail decodes: 150 dp square, in pixels.
     */
    public ResizeOptions thumbSize;
    public ApplicationContext context;
    /**
     * Must be non-null and mutable for setItems, which clears and refills this same instance.
     */
    public List<FileEntry> items;
    public int layoutId;
    /**
     * Chooses between the two header layouts in onCreateViewHolder.
     */
    public boolean hasTabBar;
    /**
     * Read on every bind to pick the title, footer and search text colours.
     */
    public boolean darkTheme;
    public FileBrowserFragment fragment;
    /**
     * Title size in sp applied to item rows.
     */
    public int textSize;

    public HomeListAdapter(ApplicationContext context, FileBrowserFragment fragment, List<FileEntry> items, int layoutId, boolean hasTabBar, boolean isDarkTheme) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.darkTheme = isDarkTheme;
        this.fragment = fragment;
        this.hasTabBar = hasTabBar;

        int thumbPixels = DimenUtils.dpToPx(context, 150);
        this.thumbSize = new ResizeOptions(thumbPixels, thumbPixels);

        int minTextSize = 13;

        // Tablets scale the 13 sp base by 1.2 and truncate: 13 × 1.2 = 15.6, stored as 15.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            minTextSize = (int)(minTextSize * 1.2f);
        }

        this.textSize = minTextSize;
    }

    /**
     * Requires a non-null list and a position inside it.
     */
    public FileEntry getItem(int position) {
        return items.get(position);
    }

    /**
     * Finds the entry with equals and passes it as the change payload; only the two-argument
     * onBindViewHolder is overridden, so RecyclerView falls back to a full rebind of that row. A
     * null entry, a null list or an entry not in the list is ignored.
     */
    public void updateItem(FileEntry item) {
        if (items != null) {
            if (item != null) {
                int i = items.indexOf(item);
                if (i >= 0) {
                    notifyItemChanged(i, item);
                }
            }
        }
    }

    public void setItems(List<FileEntry> newItems) {
        // The diff against the current contents is dispatched before they are replaced; the list
        // object itself is kept and refilled, so anything else holding that list sees the new
        // entries too.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(newItems, this.items));
        result.dispatchUpdatesTo(this);

        this.items.clear();
        this.items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        FileEntry item = items.get(position);
        // Entries with a null or unrecognised type become ordinary items; these numbers must match
        // the checks in onCreateViewHolder.
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        }

        if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        }

        if (item.type != null && item.type.equals("_SEARCH")) {
            return 3;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        // Branches on the same type strings as getItemViewType, so each cast matches the holder
        // created for that view type; the header needs no data.
        FileEntry item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            //header
        } else if (item.type != null && item.type.equals("_GROUP")) {
            //group
            GroupViewHolder holder = (GroupViewHolder)rawHolder;

            //title
            holder.titleView.setText(item.title);

            //theme
            if (darkTheme) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            //search
            SearchViewHolder holder = (SearchViewHolder)rawHolder;

            //clear icon side for rtl
            if (context.isRtl()) {
                holder.searchEditText.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                holder.searchEditText.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }

            // Listeners are set again on every bind, replacing those from an earlier bind of this
            // recycled holder.
            holder.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Only the keyboard's search action is handled: the trimmed text goes to
                        // the fragment, the keyboard is hidden, and true marks the action as
                        // consumed; other actions return false and keep their default handling.
                        fragment.search(v.getText().toString().trim());
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(holder.searchEditText.getWindowToken(), 0);
                        return true;
                    }

                    return false;
                }
            });
            holder.searchEditText.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                    // Clearing the box sends null, so the fragment gets no query rather than an
                    // empty string.
                    fragment.search(null);
                }
            });

            //theme
            if (darkTheme) {
                holder.searchEditText.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                holder.searchEditText.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }

        } else {
            //item
            ItemViewHolder holder = (ItemViewHolder)rawHolder;

            //title
            holder.titleView.setText(item.title);

            //theme
            if (darkTheme) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                holder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                holder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }

            //text size
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            //style
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                // Only tablets set bold; phone rows never set a typeface here and keep the
                // layout's style.
                holder.titleView.setTypeface(null, Typeface.BOLD);
            }

            //subtitle
            if (TextUtils.isEmpty(item.subtitle)) {
                // GONE takes the subtitle out of the layout, unlike INVISIBLE, which would keep
                // its space.
                holder.subtitleView.setVisibility(View.GONE);
            } else {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(item.subtitle);
            }

            //badge
            if (item.badge == null) {
                // The badge is reused across rows, so it is hidden explicitly when the entry has
                // no badge text.
                holder.badgeView.hide(false);
            } else {
                holder.badgeView.setBadgeText(item.badge);
            }

            //checked
            if (item.selected) {
                // Runs after the badge step, so a selected row shows the check mark in place of
                // any count.
                holder.badgeView.setBadgeText("√");
                holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            //thumbnails
            List<ImageRequest> thumbRequestList = new ArrayList<ImageRequest>();
            if (item.thumbnails != null && item.thumbnails.size() > 0) {
                // Each string is parsed as a URI and decoded at thumbSize; a string that fails to
                // build is logged and skipped, so the others still load.
                for (String f : item.thumbnails) {
                    try {
                        ImageRequest thumbRequest = ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(f))
                                .setProgressiveRenderingEnabled(false)
                                .setResizeOptions(thumbSize)
                                .build();
                        thumbRequestList.add(thumbRequest);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            ImageRequest [] requests = thumbRequestList.toArray(new ImageRequest[thumbRequestList.size()]);
            // With no requests, the thumb view is hidden as in the layout, so a recycled row shows
            // nothing from its previous bind.
            if (requests.length > 0) {
                // Fresco displays the first of these requests that can be loaded, so later
                // thumbnails act as fallbacks; the old controller is passed so the recycled view's
                // controller can be reused.
                PipelineDraweeControllerBuilder thumbControllerBuilder = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(requests, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(holder.thumbView.getController());

                DraweeController controller = thumbControllerBuilder.build();
                holder.thumbView.setController(controller);
                holder.thumbView.setVisibility(View.VISIBLE);
            } else {
                holder.thumbView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Numbers match getItemViewType; header rows use the tab-bar or no-tab-bar layout
        // depending on hasTabBar.
        if (viewType == 0) {
            //header
            int resId = R.layout.home_list_header_footer;
            if (!hasTabBar) {
                resId = R.layout.home_list_header_footer_notabbar;
            }

            View v = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);

            return new HeaderViewHolder(v);
        }

        if (viewType == 2) {
            //group
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.explore_home_list_group, parent, false);

            //group tag
            View tagView = v.findViewById(R.id.group_title_tag);
            // The tag colour is applied once at inflation because it comes from the theme, not
            // from any entry.
            tagView.setBackgroundColor(context.themeManager.getPrimaryColor());

            return new GroupViewHolder(v);
        }

        if (viewType == 3) {
            //search
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.explore_home_list_search, parent, false);

            return new SearchViewHolder(v);
        }

        //item
        View v = LayoutInflater.from(parent.getContext()).inflate(
                layoutId, parent, false);

        ItemViewHolder holder = new ItemViewHolder(v);

        //badge
        holder.badgeView.setBadgeBackgroundColor(context.themeManager.getAccentColor());
        holder.badgeView.setBadgeTextColor(context.themeManager.getAccentTextColor());

        return holder;
    }

    /**
     * Holds no views because header rows are never filled with data.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchEditText;

        public SearchViewHolder(View v) {
            super(v);
            searchEditText = v.findViewById(R.id.search_edittext);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.group_title);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public RelativeLayout rootView;
        public MaterialCardView cardView;
        public BadgeIndicator badgeView;

        public ItemViewHolder(View v) {
            super(v);

            rootView = v.findViewById(R.id.home_item_root);
            cardView = v.findViewById(R.id.card_view);
            titleView = v.findViewById(R.id.home_item_title);
            subtitleView = v.findViewById(R.id.home_item_subtitle);
            thumbView = v.findViewById(R.id.home_item_thumb);
            thumbWrap = v.findViewById(R.id.home_item_thumb_wrap);

            // The badge is built in code for each holder and attached to the thumbnail wrapper so
            // it sits over the thumbnails, with 17 sp text, no shadow and zero offset.
            badgeView = new CountBadgeView(v.getContext()).setBadgePadding(0, true).setBadgeTextSize(17f, true)
                    .setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setOffset(0, 0, true)
                    .attachTo(thumbWrap);
        }
    }
}
