package app.download;

import com.alvatix.premium.app.PhoenixApplication;

/** How the app names itself to the account API. */
public final class AccountConfig {
    private AccountConfig() {
    }

    public static String getClientId() {
        return PhoenixApplication.getAppContext().getPackageName();
    }
}
