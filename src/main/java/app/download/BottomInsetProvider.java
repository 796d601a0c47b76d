package app.download;

/**
 * An activity with bars at its bottom that floating buttons keep clear of.
 */
public interface BottomInsetProvider {
    int getBottomBarHeight();

    int getNavBarHeight();
}
