/*
 * Data holder for one card, with a Builder for making changed copies. newBuilder copies the fields
 * into a Builder and copies both lists, so edits to the builder's lists do not touch this card.
 * build hands the builder's lists to the new card without copying them again.
 */
package com.wandoujia.em.common.proto;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of a list page from the app's server: its kind (cardId), the action it opens, its
 * annotations (typed values by id) and its subcards.
 */
public class Card {
    public Integer cardId;
    public String action;
    public List<CardAnnotation> annotation = new ArrayList<>();
    public List<Card> subcard = new ArrayList<>();

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.cardId = cardId;
        builder.action = action;
        builder.annotation = new ArrayList<>(annotation);
        builder.subcard = new ArrayList<>(subcard);
        return builder;
    }

    public static final class Builder {
        private Integer cardId;
        public String action;
        public List<CardAnnotation> annotation = new ArrayList<>();
        private List<Card> subcard = new ArrayList<>();

        public Builder cardId(Integer cardId) {
            this.cardId = cardId;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder annotation(List<CardAnnotation> annotation) {
            // Copies the given list, so the caller's later changes do not reach the card; a null
            // list throws NullPointerException.
            this.annotation = new ArrayList<>(annotation);
            return this;
        }

        public Builder subcard(List<Card> subcard) {
            this.subcard = new ArrayList<>(subcard);
            return this;
        }

        public Card build() {
            Card card = new Card();
            card.cardId = cardId;
            card.action = action;
            // Two cards built from the same builder share these list objects.
            card.annotation = annotation;
            card.subcard = subcard;
            return card;
        }
    }
}
