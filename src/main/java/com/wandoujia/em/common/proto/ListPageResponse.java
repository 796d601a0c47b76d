package com.wandoujia.em.common.proto;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list: its cards, whether it replaces what is shown (clear) and the offset of the
 * next page (null at the end).
 */
public class ListPageResponse {
    public List<Card> card = new ArrayList<>();
    public Boolean clear = false;
    public String nextOffset;

    public Builder newBuilder() {
        return new Builder().card(card).clear(clear).nextOffset(nextOffset);
    }

    public static final class Builder {
        private List<Card> card = new ArrayList<>();
        private Boolean clear = false;
        private String nextOffset;

        public Builder card(List<Card> card) {
            this.card = card == null ? new ArrayList<Card>() : new ArrayList<>(card);
            return this;
        }

        public Builder clear(Boolean clear) {
            this.clear = clear != null && clear;
            return this;
        }

        public Builder nextOffset(String nextOffset) {
            this.nextOffset = nextOffset;
            return this;
        }

        public ListPageResponse build() {
            ListPageResponse response = new ListPageResponse();
            response.card = card;
            response.clear = clear;
            response.nextOffset = nextOffset;
            return response;
        }
    }
}
