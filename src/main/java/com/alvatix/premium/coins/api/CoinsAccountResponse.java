package com.alvatix.premium.coins.api;

import java.util.Map;

/**
 * The answer of GET /v1/account: the account's fields as the server keeps them.
 */
public class CoinsAccountResponse {
    public Map<String, String> fields;
}
