package app.download;

import com.alvatix.account.api.OauthResponse;
import com.alvatix.account.api.UpdateUserInfoRequest;

import rx.Observable;

/** The account API of the app's server (ListApi's client): profile changes. */
public class AccountService {
    public Observable<OauthResponse> updateUserInfo(String clientId, String accessToken, UpdateUserInfoRequest request) {
        return ListApi.getInstance().service().updateAccount(clientId, accessToken, request.userId, request.age, request.gender);
    }
}
