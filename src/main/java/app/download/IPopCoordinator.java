package app.download;

/** Decides which pops of one page may show (see PopCoordinator). */
public interface IPopCoordinator {
    void onEvent(String event);

    /** Takes a slot for popElement if it may show now; it must then call finishPop. */
    boolean checkAndBlockPop(PopElement popElement);

    void finishPop(PopElement popElement);

    boolean isPriorityFourPopShowing();

    boolean isPopShowing();

    void setDisableAllPop(boolean disable);

    /** Offers element to the page's pops; it shows once its conditions hold. */
    void addPopElement(BasePopElement element);
}
