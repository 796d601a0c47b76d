package app.download;

import com.wandoujia.base.utils.RxBus;

/** A page that closes itself when another copy of it is opened (RxBus 1068). */
public interface DuplicateActivityHost {
    void onBusEvent(RxBus.Event event);
}
