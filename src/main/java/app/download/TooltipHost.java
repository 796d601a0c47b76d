package app.download;

/** A page that chooses which guide tooltip to show once its views are laid out. */
public interface TooltipHost {
    void showTooltips();
}
