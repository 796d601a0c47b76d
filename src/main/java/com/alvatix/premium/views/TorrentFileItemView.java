/*
 * Wraps an inflated row that shows one node of a torrent file tree: its name, its formatted size
 * and a checkbox. create inflates the row and binds the child views through ButterKnife, bindTree
 * fills them from a node, and updateSelection keeps the node's selection, the checkbox and the
 * title marquee in step.
 */
package com.alvatix.premium.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;
import com.alvatix.torrent.model.TorrentFileTree;
import com.wandoujia.base.utils.TextUtil;

public class TorrentFileItemView {
    TorrentFileTree tree;
    /**
     * The bound fields are package-private so the binding class can assign them directly.
     */
    @BindView(com.wandoujia.rpc.R.id.title)
    MarqueeTextView titleTV;
    @BindView(R.id.a8v)
    TextView fileSizeTV;
    @BindView(R.id.a8w)
    CheckBox checkBox;
    private View rootView;

    private TorrentFileItemView(View view) {
        rootView = view;
        ButterKnife.bind(this, view);
    }

    public static TorrentFileItemView create(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.p_, viewGroup, false);
        return new TorrentFileItemView(view);
    }

    public void bindTree(TorrentFileTree tree) {
        this.tree = tree;
        // A null tree leaves the previous text and checkbox state in place.
        if (tree != null) {
            titleTV.setText(tree.getName());
            fileSizeTV.setText(TextUtil.formatSizeInfo(tree.size()));
            updateSelection(tree.isSelected());
        }
    }

    /**
     * Writes the state into the bound node as well as the checkbox; the title scrolls only while
     * the row is selected.
     */
    public void updateSelection(boolean selected) {
        if (tree != null) {
            tree.select(selected);
        }
        checkBox.setChecked(selected);
        if (selected) {
            titleTV.startMarquee();
        } else {
            titleTV.stopMarquee();
        }
    }

    public View getView() {
        return rootView;
    }
}
