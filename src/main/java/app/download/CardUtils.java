package app.download;

import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.CardAnnotation;

/** Reads a card's annotations by their id. */
public final class CardUtils {
    private CardUtils() {
    }

    public static CardAnnotation getAnnotation(Card card, int annotationId) {
        if (card == null || card.annotation == null) {
            return null;
        }
        for (CardAnnotation annotation : card.annotation) {
            if (annotation != null && annotation.annotationId != null && annotation.annotationId == annotationId) {
                return annotation;
            }
        }
        return null;
    }

    /** The string value of the annotation, or null. */
    public static String getString(Card card, int annotationId) {
        CardAnnotation annotation = getAnnotation(card, annotationId);
        return annotation == null ? null : annotation.stringValue;
    }

    /** The key of the card's item (annotation 6: its video's or list's key). */
    public static String getCardKey(Card card) {
        return getString(card, 6);
    }

    public static String getCardTitle(Card card) {
        return getString(card, CardViewHolder.TITLE);
    }

    /** Whether the annotation holds a value other than 0. */
    public static boolean getBooleanAnnotation(Card card, int annotationId) {
        CardAnnotation annotation = getAnnotation(card, annotationId);
        return annotation != null && annotation.intValue != null && annotation.intValue != 0;
    }
}
