/*
 * Binds a Card to a Card2 view: the card's title and subtitle strings go to the card view's text
 * views, and a tap turns card.action into an Intent through DeepLinkUtils and starts it.
 */
package app.download;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.wandoujia.em.common.proto.Card;
import com.wandoujia.mvc.BaseController;

/** Shows a video card in a feed card view: title and subtitle; a tap opens the card's action. */
public class ContentCardController implements BaseController<Card2, Card> {
    @Override
    public void bind(Card2 view, final Card card) {
        CardViewHolder.setText(view.getCardView().getTitleView(), CardUtils.getString(card, CardViewHolder.TITLE));
        CardViewHolder.setText(view.getCardView().getDescriptionView(), CardUtils.getString(card, CardViewHolder.SUBTITLE));
        view.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty action, or one DeepLinkUtils cannot parse (it then returns null), makes
                // the tap do nothing.
                Intent intent = TextUtils.isEmpty(card.action) ? null : DeepLinkUtils.toIntent(card.action);
                if (intent != null) {
                    v.getContext().startActivity(intent);
                }
            }
        });
    }
}
