/*
 * Builds integer-valued card annotations: the string value stays null and the number goes into
 * intValue.
 */
package common;

import com.wandoujia.em.common.proto.CardAnnotation;

/** Makes card annotations. */
public final class AnnotationFactory {
    private AnnotationFactory() {
    }

    public static CardAnnotation create(int annotationId, int value) {
        return new CardAnnotation(annotationId, null, value);
    }
}
