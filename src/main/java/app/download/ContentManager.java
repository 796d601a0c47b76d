package app.download;

import com.wandoujia.base.utils.RxBus;

/**
 * The content that follows the chosen region and language. A refresh tells the screens that show
 * the old content (bus event 1047: the settings screens close) that it changed.
 */
public class ContentManager {
    public static final int EVENT_CONTENT_CHANGED = 1047;

    public void refresh() {
        RxBus.getInstance().send(EVENT_CONTENT_CHANGED);
    }
}
