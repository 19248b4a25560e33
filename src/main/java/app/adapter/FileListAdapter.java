/*
 * Shows a list of files in a RecyclerView, one row per File in the shared list, with its name,
 * formatted modification date, human-readable size and an icon chosen from the file's MIME type.
 * Image and video files get a Fresco-loaded picture of the file itself, while audio and other
 * files get fixed drawables. The only click handled is on each row's menu button, which reports
 * the bound position and the button view to the registered OnItemClickListener. removeFile changes
 * the list and notifies RecyclerView so the remaining rows are rebound with their new positions.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.portal.berita.islam.oce.R;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;

import util.ErrorLogger;

import com.facebook.imagepipeline.image.ImageInfo;

import com.facebook.imagepipeline.common.ResizeOptions;

import util.DimenUtils;
import util.MimeUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied; a null list is treated as empty by getItemCount and getItem.
     */
    public List<File> files;
    public ApplicationContext context;
    /**
     * Layout inflated for every row; it must contain the ids looked up in FileViewHolder.
     */
    public int layoutId;
    /**
     * Square 150 dp box converted to pixels for the current display density.
     */
    public ResizeOptions thumbSize;
    /**
     * May stay null, in which case menu-button clicks are ignored.
     */
    public FileListAdapter.OnItemClickListener listener;

    public FileListAdapter(ApplicationContext context, List<File> files, int layoutId) {
        this.context = context;
        this.files = files;
        this.layoutId = layoutId;

        int thumbPixels = DimenUtils.dpToPx(context, 150);
        this.thumbSize = new ResizeOptions(thumbPixels, thumbPixels);
    }

    /**
     * Returns null only when there is no list; an index outside a non-null list still throws from
     * List.get.
     */
    public File getItem(int position) {
        if (files != null) {
            return files.get(position);
        }
        return null;
    }

    /**
     * Matches with File.equals, so the first entry with an equal path is removed; a null file, a
     * null list or a file not in the list does nothing.
     */
    public void removeFile(File file) {
        if (files != null) {
            if (file != null) {
                int i = files.indexOf(file);
                if (i >= 0) {
                    files.remove(i);
                    notifyItemRemoved(i);
                    // Rebinds the rows after the removed one, because each click listener captured
                    // its position at bind time; without this, rows below would keep reporting
                    // their old positions, one too high.
                    notifyItemRangeChanged(i, files.size());
                }
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (files != null) {
            return files.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position)
    {
        // Every holder comes from onCreateViewHolder, which only creates FileViewHolder, so this
        // cast holds.
        FileListAdapter.FileViewHolder holder = (FileListAdapter.FileViewHolder)rawHolder;
        try {
            //press on item context menu
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is the value captured when this row was bound, not the holder's
                        // current adapter position.
                        listener.onItemClick(position, v);
                    }
                }
            });

            File file = getItem(position);
            //theme design
            if (context.themeManager.isDarkTheme()) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                holder.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                holder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                holder.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
                holder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }

            //title
            String title = "";
            if (file != null) {
                title = file.getName();
            }

            holder.titleView.setText(title);

            //last modified
            String lastModifiedString = util.DateUtils.formatDate(
                    context, new Date(file.lastModified()), null);

            holder.modifiedView.setText(lastModifiedString);

            //size
            NumberFormat n = new DecimalFormat("#.#");
            String sizeString;

            // Sizes above 1048576 bytes (1024 × 1024) are shown in megabytes and sizes above 1024
            // in kilobytes, with at most one decimal: 1536 bytes gives 1.5 KB, 2621440 gives 2.5
            // MB, and 2048 gives 2 KB because the pattern drops a zero fraction; exactly 1024
            // bytes stays in bytes as 1024.
            if (file.length() > 1048576.0) {
                sizeString = String.format("%s", n.format(file.length() / 1048576.0)) + " " + context.getResources().getString(R.string.megabyte_short);
            } else {
                if ( file.length() > 1024) {
                    sizeString = String.format("%s", n.format(file.length() / 1024.0)) + " " + context.getResources().getString(R.string.kilobyte_short);
                } else {
                    sizeString = String.format("%s", n.format(file.length())) + " " + context.getResources().getString(R.string.bytes);
                }
            }
            holder.sizeView.setText(sizeString);

            //icon
            String mimeType = MimeUtils.getMimeType(file.getPath());
            // Cleared first because holders are reused: a tint left over from a generic-file row
            // would otherwise remain on an audio icon or picture.
            holder.iconView.clearColorFilter();
            if (mimeType != null) {
                // Substring tests on the MIME type, so a type such as audio/mpeg matches here; a
                // null type falls through to the generic icon below.
                if (mimeType.contains("audio")) {
                    holder.iconView.setImageResource(R.drawable.ic_audio);
                } else if (mimeType.contains("image") || mimeType.contains("video")) {
                    //thumb
                    ImageRequest thumbRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.fromFile(file))
                            .setLocalThumbnailPreviewsEnabled(false)
                            .setProgressiveRenderingEnabled(false)
                            .build();

                    // Passing the old controller lets Fresco reuse the recycled view's controller;
                    // the request decodes the file itself with local thumbnail previews and
                    // progressive rendering off, and animations do not start on their own.
                    PipelineDraweeControllerBuilder thumbControllerBuilder = Fresco.newDraweeControllerBuilder()
                            .setOldController(holder.iconView.getController())
                            .setImageRequest(thumbRequest)
                            .setAutoPlayAnimations(false).setControllerListener(new BaseControllerListener<ImageInfo>() {

                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                }

                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                    super.onFinalImageSet(id, imageInfo, animatable);
                                }

                                @Override
                                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                }
                            });

                    holder.iconView.setController(thumbControllerBuilder.build());
                } else {
                    holder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                    // Generic icon with a fixed tint; the same look is used when no MIME type is
                    // found.
                    holder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
                }
            } else {
                holder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                holder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            }
        } catch (Exception ex) {
            // Any exception while binding is logged instead of being thrown to RecyclerView, and
            // the row keeps whatever was set before the failure.
            ErrorLogger.log(ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is still passed
        // so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                layoutId, parent, false);
        return new FileListAdapter.FileViewHolder(v);
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView modifiedView;
        public TextView sizeView;
        public SimpleDraweeView iconView;
        public ImageView menuButton;

        /**
         * Views are looked up once per inflated row and reused for every later bind.
         */
        public FileViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.title);
            modifiedView = v.findViewById(R.id.modified);
            sizeView = v.findViewById(R.id.size);
            iconView = v.findViewById(R.id.icon);
            menuButton = v.findViewById(R.id.context);
        }
    }

    /**
     * Receives the bound position and the menu button that was pressed.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
