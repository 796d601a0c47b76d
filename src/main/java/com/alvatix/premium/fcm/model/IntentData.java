package com.alvatix.premium.fcm.model;

/**
 * A push that starts its intent as soon as it arrives.
 */
public class IntentData extends PayloadExtraDataBase {
}
