/*
 * Shows a status card from its Card fields, and on a tap copies the status file into downloads off
 * the main thread. On success it rebuilds the card with annotation 20077 set to 1, posts the old
 * and the rebuilt card as event 1087, then posts a snapshot of the picture as event 1085. The
 * saved state is read only from that annotation, so a card counts as unsaved until the rebuilt
 * card is bound.
 */
package app.download;

import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobiu.downloader.R;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.CardAnnotation;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * A WhatsApp status (card 1200 video, 1201 image): its picture and title; a tap saves the file to
 * downloads, then the card shows as saved (bus 1087) and its picture flies to the menu (bus 1085).
 */
public class StatusCardViewHolder extends CardViewHolder {

    public StatusCardViewHolder(RxFragment fragment, View view, ListContract.ListHost host) {
        super(fragment, view, host);
    }

    @Override
    public void bind(Card card) {
        super.bind(card);
        ((TextView) itemView.findViewById(android.R.id.text1)).setText(CardUtils.getString(card, 20001));
        ((TextView) itemView.findViewById(android.R.id.button1)).setText(
                isSaved(card) ? R.string.status_saved : R.string.status_save);
        ImageView icon = (ImageView) itemView.findViewById(android.R.id.icon);
        String path = CardUtils.getString(card, 20018);
        // Images (view type 1201) are decoded at full size from the path, and any other type gets
        // a mini-kind video frame. Either call gives null for an unreadable file, which leaves the
        // icon empty.
        icon.setImageBitmap(viewType == 1201 ? BitmapFactory.decodeFile(path)
                : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
    }

    private static boolean isSaved(Card card) {
        CardAnnotation saved = CardUtils.getAnnotation(card, 20077);
        // The annotation may be missing or may carry no int value; only an explicit 1 counts as
        // saved.
        return saved != null && saved.intValue != null && saved.intValue == 1;
    }

    @Override
    public void onClick(View view) {
        // The current card goes into a final local so the async callbacks work on the card that
        // was tapped, even if the field changes later.
        final Card shown = card;
        // A tap on a card with no data, or on one already marked as saved, does nothing.
        if (shown == null || isSaved(shown)) {
            return;
        }
        final String path = CardUtils.getString(shown, 20018);
        // The snapshot is taken on the main thread at tap time, before the save runs, so it holds
        // the picture as it was shown.
        final ViewSnapshot snapshot = new ViewSnapshot(itemView.findViewById(android.R.id.icon));
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() {
                return StatusFiles.save(path);
            }
        }).subscribeOn(IoScheduler.SCHEDULER).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File saved) {
                        // A null file means nothing was saved; the card keeps its unsaved state
                        // and no events are sent.
                        if (saved == null) {
                            return;
                        }
                        Card.Builder builder = shown.newBuilder();
                        // The annotation list is copied before set is called, so the change is
                        // made on a list this code owns. Only an existing 20077 annotation is
                        // replaced; a card without one is rebuilt unchanged.
                        builder.annotation = new ArrayList<>(builder.annotation);
                        for (int i = 0; i < builder.annotation.size(); i++) {
                            if (builder.annotation.get(i).annotationId == 20077) {
                                builder.annotation.set(i, CardFactory.numberAnnotation(20077, 1));
                            }
                        }
                        RxBus.getInstance().send(new RxBus.Event(1087, shown, builder.build()));
                        RxBus.getInstance().send(new RxBus.Event(1085, snapshot));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed save is handed to ProductionEnv.throwExceptForDebugging, no
                        // events are posted, and the card stays unsaved.
                        com.alvatix.util.ProductionEnv.throwExceptForDebugging(throwable);
                    }
                });
    }
}
