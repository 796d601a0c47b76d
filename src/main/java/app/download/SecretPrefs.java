/*
 * Holds the private folder's settings: a "secret" preference file opened lazily, a fixed host set
 * written into it, and a password kept only as a SHA-256 hex digest.
 */
package app.download;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.downloader.PasswordDialog;
import com.wandoujia.base.utils.Preferences;

import java.util.HashSet;
import java.util.Set;

public class SecretPrefs {
    private static SharedPreferences secretPrefs;

    public static SharedPreferences getSecretPrefs() {
        if (secretPrefs == null) {
            secretPrefs = Preferences.getById(PhoenixApplication.getAppContext(), "secret");
            Set<String> set = new HashSet<>();
            set.add("www.xnxx.com");
            set.add("www.beeg.com");
            set.add("www.xvideos.com");
            set.add("www.pornhub.com");
            set.add("www.youporn.com");
            set.add("tgp1.brazzersnetwork.com");
            set.add("pxnxxx.com");
            set.add("yespornplease.com");
            set.add("www.redtube.com");
            set.add("www.tube8.com");
            // The set is written the first time the preferences are opened in each process,
            // replacing any value stored under that key.
            secretPrefs.edit().putStringSet("sex_site_key", set).apply();

        }
        return secretPrefs;
    }


    /**
     * 显示密码框
     */
    public static void showPasswordDialog(Activity activity) {
        new PasswordDialog(activity).show();
    }


    public static boolean hasPassword() {
        // Only the key's presence matters, not its value.
        return getSecretPrefs().contains("password_hash");
    }

    /** Keeps only the SHA-256 of the secret folder's password. */
    public static void setPassword(String password) {
        getSecretPrefs().edit().putString("password_hash", hash(password)).apply();
    }

    public static boolean checkPassword(String password) {
        // When no hash is stored, equals compares with null and returns false, so every check
        // fails until a password is set.
        return hash(password).equals(getSecretPrefs().getString("password_hash", null));
    }

    private static String hash(String password) {
        try {
            // A null password throws NullPointerException here, which the catch below turns into
            // IllegalStateException.
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lower-case hex digits, giving 64 characters; %02x formats
                // a byte as unsigned, so byte -1 becomes "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean checkAccess(Activity activity, String path, String url, boolean whenStart) {
        return false;
    }
}
