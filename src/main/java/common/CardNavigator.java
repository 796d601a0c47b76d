/*
 * Starts the activity a card's intent names, through NavigationManager; a null intent returns
 * false and starts nothing.
 */
package common;

import android.content.Context;
import android.content.Intent;

import com.alvatix.premium.NavigationManager;
import com.wandoujia.em.common.proto.Card;

/**
 * Opens what a card's intent points at.
 */
public class CardNavigator {

    public boolean navigate(Context context, Card card, Intent intent) {
        return intent != null && NavigationManager.safeStartActivity(context, intent);
    }
}
