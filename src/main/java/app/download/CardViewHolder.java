package app.download;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.em.common.proto.Card;

/**
 * A card row: its title (annotation 1) and subtitle (annotation 2) in text1 and text2, where the
 * layout has them. A click opens the card's action through the list's host.
 */
public class CardViewHolder extends BaseViewHolder implements View.OnClickListener {
    public static final int TITLE = 1;
    public static final int SUBTITLE = 2;
    protected final RxFragment fragment;
    protected final ListContract.ListHost host;

    public CardViewHolder(RxFragment fragment, View view, ListContract.ListHost host) {
        super(view);
        this.fragment = fragment;
        this.host = host;
    }

    @Override
    public void initView(int viewType, View view) {
        super.initView(viewType, view);
        view.setOnClickListener(this);
    }

    @Override
    public void bind(Card card) {
        super.bind(card);
        setText((TextView) itemView.findViewById(android.R.id.text1), CardUtils.getString(card, TITLE));
        setText((TextView) itemView.findViewById(android.R.id.text2), CardUtils.getString(card, SUBTITLE));
    }

    /** Shows text in view (where there is one), and hides the view while the text is empty. */
    static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (card == null || TextUtils.isEmpty(card.action)) {
            return;
        }
        Intent intent = DeepLinkUtils.toIntent(card.action);
        if (intent != null) {
            host.handleCardIntent(view.getContext(), card, intent);
        }
    }
}
