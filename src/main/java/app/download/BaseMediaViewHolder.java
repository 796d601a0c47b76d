/*
 * Binds a MediaItem to a media row: the title and formatted duration from the item's detail, the
 * selected mark, and the actions of the more button. The click listeners set in the constructor
 * read the item field, so they report whichever item was bound last, and before the first bind
 * they pass null. Subclasses add actions in createActionButtons, and create returns the
 * MediaItemViewHolder subclass.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobiu.downloader.R;
import com.phoenix.view.button.SubActionButton;
import com.wandoujia.base.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A media row (layout g3): title, duration, selected mark and the "more" button with the item's
 * actions. Taps and long presses go to the callback.
 */
public abstract class BaseMediaViewHolder extends BaseViewHolder2 {
    public interface Callback {
        void onItemClick(BaseMediaViewHolder holder, MediaItem item);

        void onItemLongClick(BaseMediaViewHolder holder, MediaItem item);
    }

    protected final ImageView imageView;
    protected final TextView sizeView;
    protected final TextView titleView;
    protected final TextView durationView;
    protected final ImageView checkedView;
    protected final SubActionButton actionButton;
    protected final MediaActionsHelper actionsHelper;
    /**
     * When false, the checked mark stays hidden even for selected rows.
     */
    private final boolean showSelection;
    /**
     * The last bound item, set by bind and read by both click listeners.
     */
    private MediaItem item;

    public BaseMediaViewHolder(View itemView, final Callback callback, boolean showSelection,
                               SelectionManager selectionManager) {
        super(itemView, selectionManager);
        this.showSelection = showSelection;
        imageView = (ImageView) itemView.findViewById(R.id.ki);
        sizeView = (TextView) itemView.findViewById(R.id.ti);
        titleView = (TextView) itemView.findViewById(com.wandoujia.rpc.R.id.title);
        durationView = (TextView) itemView.findViewById(R.id.pn);
        checkedView = (ImageView) itemView.findViewById(R.id.rx);
        actionButton = (SubActionButton) itemView.findViewById(R.id.media_more);
        actionsHelper = new MediaActionsHelper(itemView.getContext());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(BaseMediaViewHolder.this, item);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                callback.onItemLongClick(BaseMediaViewHolder.this, item);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /** The row of the media list: a MediaItemViewHolder. */
    public static BaseMediaViewHolder create(View itemView, Callback callback, boolean showSelection,
                                             SelectionManager selectionManager) {
        return new MediaItemViewHolder(itemView, callback, showSelection, selectionManager);
    }

    public void bind(MediaItem item, boolean selected) {
        this.item = item;
        MediaDetail detail = item.getDetail();
        // With no detail, the title and duration keep whatever an earlier bind put in these
        // recycled views.
        if (detail != null) {
            titleView.setText(detail.getTitle());
            // The duration is in seconds and is scaled to milliseconds for formatting, so 90
            // becomes 90000 ms; zero or a negative value gives empty text.
            durationView.setText(detail.getDuration() > 0 ? TextUtil.formatTimeMillis(detail.getDuration() * 1000L) : "");
            // Empty text hides the view, so a row without a duration takes no space.
            durationView.setVisibility(TextUtils.isEmpty(durationView.getText()) ? View.GONE : View.VISIBLE);
        }
        setActivated(selected);
        // The action list is rebuilt on each bind, so it always matches the current item.
        actionButton.setData(createActionButtons(itemView.getContext(), item));
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // The mark shows only when both showSelection and activated are true.
        checkedView.setVisibility(showSelection && activated ? View.VISIBLE : View.GONE);
    }

    /** The view-info action; subclasses add theirs after it. */
    protected List<SubActionButton.ActionItem> createActionButtons(Context context, MediaItem mediaItem) {
        List<SubActionButton.ActionItem> result = new ArrayList<>();
        SubActionButtonFactory.addViewInfoButtonForItem(context, result, mediaItem);
        return result;
    }
}
