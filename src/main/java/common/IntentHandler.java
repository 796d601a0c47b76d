package common;

import android.content.Context;
import android.content.Intent;

import com.wandoujia.em.common.proto.Card;

/**
 * A host that may take an intent (from a card or a web page) before the default handling.
 */
public interface IntentHandler {

    boolean handleIntent(Context context, Card card, Intent intent);
}
