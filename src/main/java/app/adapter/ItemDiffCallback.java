package app.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.appyet.fragment.FileBrowserFragment.FileEntry;

import java.util.List;
import java.util.Objects;

/**
 * Compares two home lists: the same entry by FileEntry's equals, the same contents when what a
 * row shows is equal too.
 */
public class ItemDiffCallback extends DiffUtil.Callback {
    private final List<FileEntry> newItems;
    private final List<FileEntry> oldItems;

    public ItemDiffCallback(List<FileEntry> newItems, List<FileEntry> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        return oldItems.get(oldPosition).equals(newItems.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        FileEntry a = oldItems.get(oldPosition);
        FileEntry b = newItems.get(newPosition);
        return a.selected == b.selected && Objects.equals(a.subtitle, b.subtitle)
                && Objects.equals(a.badge, b.badge) && Objects.equals(a.thumbnails, b.thumbnails);
    }
}
