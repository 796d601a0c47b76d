package common;

import android.content.Context;
import android.content.Intent;

import com.wandoujia.em.common.proto.Card;

/**
 * A screen that handles the intents of the cards it shows.
 */
public interface CardHost {

    boolean onCardIntent(Context context, Card card, Intent intent);
}
