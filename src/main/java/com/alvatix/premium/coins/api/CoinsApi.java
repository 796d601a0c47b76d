/*
 * Retrofit endpoint that fetches the coins account as an RxJava Observable, sending the token as
 * the Authorization header and the zone as a query parameter.
 */
package com.alvatix.premium.coins.api;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

public interface CoinsApi {

    @GET("/v1/account")
    Observable<CoinsAccountResponse> getCoinsAccount(
            @Header("Authorization") String token,
            @Query("zone") String zone
    );
}
