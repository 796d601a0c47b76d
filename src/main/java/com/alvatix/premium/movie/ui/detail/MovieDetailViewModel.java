package com.alvatix.premium.movie.ui.detail;

import app.download.ClearableViewModel;
import app.download.SubscriptionUtils;

import rx.Subscription;

public final class MovieDetailViewModel extends ClearableViewModel {
    private Subscription detailSubscription;
    private Subscription relatedSubscription;

    @Override
    protected void onCleared() {
        super.onCleared();
        Subscription subscription = this.detailSubscription;
        if (subscription != null) {
            SubscriptionUtils.unsubscribe(subscription);
        }
        this.detailSubscription = (Subscription) null;
        Subscription subscription2 = this.relatedSubscription;
        if (subscription2 != null) {
            SubscriptionUtils.unsubscribe(subscription2);
        }
        this.relatedSubscription = (Subscription) null;
    }
}
