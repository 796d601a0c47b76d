/*
 * Shows one Format as a selectable chip. The constructors inflate a child layout and keep its
 * label view. setFormat stores the format and shows its label, and setActived swaps the label's
 * background and text colour between the active and normal looks. Both rely on the label found in
 * initViews.
 */
package com.alvatix.premium.batch_download;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.mobiu.downloader.R;
import com.alvatix.extractor.pluginlib.models.Format;

public class FormatTextView extends ConstraintLayout {

    private Format format;

    private TextView label;

    public FormatTextView(Context context) {
        super(context);
        initViews();
    }

    public FormatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FormatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.iq, this, true);
        label = (TextView) findViewById(R.id.zn);
    }

    public void setFormat(Format format) {
        this.format = format;
        // The format is kept so getFormat can return the option this chip stands for.
        label.setText(format.getLabel());
    }

    public void setActived(boolean actived) {
        // True gives the accent background with black text, false the content background with the
        // primary text colour.
        label.setBackgroundResource(actived ?
                com.wandoujia.rpc.R.drawable.bg_block_accent_round_corner_12 :
                com.wandoujia.rpc.R.drawable.bg_block_content_round_corner_12);

        label.setTextColor(getResources().getColor(actived ?
                com.wandoujia.rpc.R.color.black : com.wandoujia.rpc.R.color.text_primary_color));
    }

    public Format getFormat() {
        return format;
    }
}
