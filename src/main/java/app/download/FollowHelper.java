package app.download;

/** Follow state of a creator card. */
public final class FollowHelper {
    private FollowHelper() {
    }

    /**
     * Whether userId is followed: the manager's state where it knows one (a follow made since the
     * card was loaded), else the card's own (cardFollowed), which the manager then keeps.
     */
    public static boolean setFollowState(String userId, FollowManager manager, boolean cardFollowed) {
        Boolean known = manager.isFollowing(userId);
        if (known == null) {
            manager.setFollowing(userId, cardFollowed);
            return cardFollowed;
        }
        return known;
    }
}
