package app.download;

import com.wandoujia.em.common.proto.Card;

/** A list page that picks the view type of each card it shows. */
public interface ListInteraction {
    int getCardType(int position, Card card);
}
