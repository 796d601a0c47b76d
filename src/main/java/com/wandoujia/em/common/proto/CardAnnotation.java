package com.wandoujia.em.common.proto;

/** A typed value of a card, found by its annotationId. */
public class CardAnnotation {
    public Integer annotationId;
    public String stringValue;
    public Integer intValue;

    public CardAnnotation() {
    }

    public CardAnnotation(Integer annotationId, String stringValue, Integer intValue) {
        this.annotationId = annotationId;
        this.stringValue = stringValue;
        this.intValue = intValue;
    }
}
