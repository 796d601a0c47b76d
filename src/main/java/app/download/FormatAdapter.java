/*
 * Binds one row per format of the current video. setData first checks the given albums for a title
 * match, which marks every row, and setAvailableBytes colours sizes against free space. A row
 * click reports the position to the listener as selected, then as a format click.
 */
package app.download;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.model.LocalVideoAlbumInfo;
import com.mobiu.downloader.R;
import com.wandoujia.base.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The formats of one video: type icon, label, size (red when larger than the free space), and a
 * mark when a video of the same title was downloaded before.
 */
public class FormatAdapter extends RecyclerView.Adapter<FormatAdapter.Holder> {

    public interface Listener {
        void onFormatClick(View view, int position, Format format, boolean playOnEnd);

        Context getContext();

        void onItemSelected(int position);
    }

    private final Listener listener;
    private List<Format> formats = new ArrayList<>();
    /**
     * Free space in bytes; -1 means unknown, which never turns a size red.
     */
    private long availableBytes = -1;
    /**
     * One flag for the whole list, not per format.
     */
    private boolean downloadedBefore;

    public FormatAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        // The list is copied, so later changes to the video's own list don't reach the rows until
        // this is called again; downloadedBefore is left as it was.
        this.formats = new ArrayList<>(videoInfo.getFormats());
        notifyDataSetChanged();
    }

    public void setData(VideoInfo videoInfo, List<LocalVideoAlbumInfo> albums) {
        downloadedBefore = false;
        // Null albums leave the mark off; any album with an equal title, null matching null, turns
        // it on.
        if (albums != null) {
            for (LocalVideoAlbumInfo album : albums) {
                if (TextUtils.equals(album.getVideoTitle(), videoInfo.getTitle())) {
                    downloadedBefore = true;
                }
            }
        }
        setVideoInfo(videoInfo);
    }

    public void setAvailableBytes(long availableBytes) {
        this.availableBytes = availableBytes;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_format, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Format format = formats.get(position);
        holder.icon.setImageResource(format.isAudio() ? R.drawable.gb : R.drawable.ga);
        holder.icon.setTag(format.isAudio() ? "audio_icon" : "video_icon");
        // With the mark, every label goes through the format_downloaded_before string.
        holder.name.setText(downloadedBefore ? holder.itemView.getContext().getString(R.string.format_downloaded_before, format.getLabel())
                : format.getLabel());
        long size = format.getSize();
        // A size of 0 or less is unknown and shows as an ellipsis.
        holder.size.setText(size > 0 ? TextUtil.formatSizeInfo(size) : "...");
        // For example, a 200 MB format with 150 MB free is red; with free space or size unknown,
        // it stays grey.
        holder.size.setTextColor(availableBytes >= 0 && size > availableBytes ? Color.RED : Color.GRAY);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows can move after binding;
                // NO_POSITION, as during removal, ignores the click.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onItemSelected(pos);
                    // Selection goes out before the click, and playOnEnd is always false.
                    listener.onFormatClick(v, pos, formats.get(pos), false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return formats.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;

        Holder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.zj);
            name = (TextView) view.findViewById(R.id.zk);
            size = (TextView) view.findViewById(R.id.zl);
        }
    }
}
