/*
 * Keeps two RxJava subscriptions and cancels both when the ViewModel is cleared.
 */
package com.alvatix.premium.movie.ui.detail;

import android.arch.lifecycle.ViewModel;

import rx.Subscription;

public final class MovieDetailViewModel extends ViewModel {
    private Subscription detailSubscription;
    private Subscription relatedSubscription;

    @Override
    protected void onCleared() {
        super.onCleared();
        // Each subscription is unsubscribed only if present, then set to null so the cleared
        // ViewModel keeps no reference to it.
        Subscription subscription = this.detailSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        this.detailSubscription = null;
        Subscription subscription2 = this.relatedSubscription;
        if (subscription2 != null) {
            subscription2.unsubscribe();
        }
        this.relatedSubscription = null;
    }
}
