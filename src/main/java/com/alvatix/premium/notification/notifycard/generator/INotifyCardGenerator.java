package com.alvatix.premium.notification.notifycard.generator;

/**
 * Makes notification cards; EntryType tells where a card is shown from.
 */
public interface INotifyCardGenerator {

    enum EntryType {
        OTHER
    }
}
