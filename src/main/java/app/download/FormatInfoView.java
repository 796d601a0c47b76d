/*
 * Fills a header row with a format's type label, name, size and icon, and reports clicks on the
 * row to the callback.
 */
package app.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobiu.downloader.R;
import com.alvatix.extractor.pluginlib.models.Format;
import com.wandoujia.base.utils.TextUtil;

public class FormatInfoView {
    public ImageView icon;
    public TextView nameText;
    public TextView sizeText;
    public TextView typeText;

    public FormatInfoView(View view, DownloadPathPanel.Callback callback) {
        this.icon = (ImageView) view.findViewById(R.id.zj);
        this.typeText = (TextView) view.findViewById(R.id.oa);
        this.nameText = (TextView) view.findViewById(R.id.zk);
        this.sizeText = (TextView) view.findViewById(R.id.zl);
        // The whole row is clickable; with a null callback, clicks do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onPanelClick();
                }
            }
        });
    }

    public void setFormat(Format format) {
        // The label uses isVideo and the icon uses hasVideo; each is decided separately.
        int labelRes = format.isVideo() ? com.wandoujia.rpc.R.string.video : com.wandoujia.rpc.R.string.audio;
        this.typeText.setText(labelRes);
        this.nameText.setText(format.getName());
        // A size of zero or less shows "..." instead of a formatted size.
        this.sizeText.setText(format.getSize() > 0L ? TextUtil.formatSizeInfo(format.getSize()) : "...");
        this.icon.setImageResource(format.hasVideo() ? R.drawable.ga : R.drawable.gb);
    }
}
