/*
 * Holds the breadcrumb's folder names in the list passed in, which it edits in place: entry 0
 * stands for the root and each later entry is one folder below the one before. Push, pop and reset
 * change that list and redraw. A click trims the list to the clicked segment and hands the
 * listener the path rebuilt from the names that remain.
 */
package app.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * The folder picker's breadcrumb: "/" then each folder down to the current one. A click goes to
 * the folder the segment ends at.
 */
public class PathSegmentAdapter extends RecyclerView.Adapter<PathSegmentAdapter.Holder> {
    public interface OnSegmentClickListener {
        void onSegmentClick(String path);
    }

    private final List<String> segments;
    private final OnSegmentClickListener listener;

    public PathSegmentAdapter(List<String> segments, OnSegmentClickListener listener) {
        this.segments = segments;
        this.listener = listener;
    }

    public int getSegmentCount() {
        return segments.size();
    }

    /** Back to the storage list: only the "/" segment. */
    public void resetSegments() {
        // Entry 0 is the root and is never removed.
        while (segments.size() > 1) {
            segments.remove(segments.size() - 1);
        }
        notifyDataSetChanged();
    }

    public void popSegment() {
        // The root segment stays, so popping at the root does nothing.
        if (segments.size() > 1) {
            segments.remove(segments.size() - 1);
            notifyDataSetChanged();
        }
    }

    /** A storage root comes as a full path; it is kept without its leading separator. */
    public void pushSegment(String name) {
        segments.add(name.startsWith(File.separator) ? name.substring(1) : name);
        notifyDataSetChanged();
    }

    /** The path of segments 0..position, e.g. "/", "/sdcard", "/sdcard/a". */
    String pathAt(int position) {
        // Example: segments [root, sdcard, a] at position 2 give "/" + "sdcard" + "/" + "a" =
        // "/sdcard/a"; the text of entry 0 is never read.
        StringBuilder path = new StringBuilder(File.separator);
        for (int i = 1; i <= position; i++) {
            if (i > 1) {
                path.append(File.separator);
            }
            path.append(segments.get(i));
        }
        return path.toString();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 8 dp of padding, converted to pixels by the screen density.
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ((TextView) holder.itemView).setText(position == 0 ? File.separator : segments.get(position) + " >");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time, since the list may
                // have changed since binding; NO_POSITION means the holder no longer shows a row.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Drops every segment after the clicked one, so it becomes the current folder.
                while (segments.size() > pos + 1) {
                    segments.remove(segments.size() - 1);
                }
                notifyDataSetChanged();
                listener.onSegmentClick(pathAt(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
