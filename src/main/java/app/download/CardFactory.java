/*
 * Static helpers and a small builder that assemble Card protos with annotation lists. createCard
 * takes all its annotations at once, while the Builder collects string annotations one at a time
 * and attaches them in build.
 */
package app.download;

import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.CardAnnotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds cards made on the device (titles and containers in front of the server's cards). */
public final class CardFactory {
    private CardFactory() {
    }

    public static Card createCard(int cardId, String action, CardAnnotation... annotations) {
        return new Card.Builder().cardId(cardId).action(action).annotation(Arrays.asList(annotations)).build();
    }

    public static CardAnnotation stringAnnotation(int annotationId, String value) {
        return new CardAnnotation(annotationId, value, null);
    }

    /** The number as intValue; a long also whole as stringValue. */
    public static CardAnnotation numberAnnotation(int annotationId, long value) {
        // The int cast keeps only the low 32 bits, so the string is the exact copy; 5000000000
        // keeps its digits as a string but not as an int.
        return new CardAnnotation(annotationId, String.valueOf(value), (int) value);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Card.Builder card = new Card.Builder();
        /**
         * Annotations are collected here and attached only in build, so annotation calls may come
         * in any order relative to cardId and subcards.
         */
        private final List<CardAnnotation> annotations = new ArrayList<>();

        public Builder cardId(Integer cardId) {
            card.cardId(cardId);
            return this;
        }

        public Builder annotation(int annotationId, String value) {
            annotations.add(new CardAnnotation(annotationId, value, null));
            return this;
        }

        public Builder subcards(List<Card> subcards) {
            card.subcard(subcards);
            return this;
        }

        public Card build() {
            // Each build call attaches the list as it stands, so a second build also includes
            // annotations added in between.
            return card.annotation(annotations).build();
        }
    }
}
