package app.download;

/** Something that pops over a page (a dialog, a banner), as the page's PopCoordinator sees it. */
public interface PopElement {
    int getPriority();

    /** Whether other may show over this while this shows. */
    boolean canBeCoveredBy(PopElement other);

    /** Whether this may show over other. */
    boolean canCover(PopElement other);

    /** Whether other may pop right after this one finished. */
    boolean canBeFollowedBy(PopElement other);

    /** Whether this may pop right after previous finished. */
    boolean canFollow(PopElement previous);
}
