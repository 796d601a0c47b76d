/*
 * A caller sets the permissions with request and then subscribes. When all are already granted,
 * subscribe answers true at once; otherwise it adds a headless RequestFragment that asks on start
 * and, on the result, answers and removes itself. The returned disposable clears the fragment's
 * callback, so a late answer is dropped.
 */
package app.download;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.alvatix.util.ProductionEnv;

/**
 * Asks the user for runtime permissions: the answer (true when all are granted) goes to the
 * callback, at once when they are already granted, otherwise after the system dialog.
 */
public class PermissionRequester {
    private static final String TAG = "permission_requester";
    private final FragmentActivity activity;
    /**
     * Empty until request is called; with none, allGranted is true and subscribe answers true at
     * once.
     */
    private String[] permissions = new String[0];

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionRequester request(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionDisposable subscribe(PermissionResultCallback<Boolean> callback) {
        if (allGranted()) {
            deliver(callback, true);
            return new PermissionDisposable() {
                @Override
                public void dispose() {
                }
            };
        }
        final RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        // commitAllowingStateLoss lets the fragment be added even after the activity's state was
        // saved.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return new PermissionDisposable() {
            @Override
            public void dispose() {
                fragment.callback = null;
            }
        };
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A callback that throws is logged, not passed on to the caller.
     */
    static void deliver(PermissionResultCallback<Boolean> callback, boolean granted) {
        try {
            callback.onResult(granted);
        } catch (Exception e) {
            ProductionEnv.logException(e);
        }
    }

    /** Headless fragment that asks the system and hears the answer. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionResultCallback<Boolean> callback;

        @Override
        public void onStart() {
            super.onStart();
            // Permissions are cleared after asking, so a later onStart, when the fragment is
            // started again, does not ask twice.
            if (permissions != null) {
                requestPermissions(permissions, 1);
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            // An empty result array, as for a cancelled request, counts as denied; otherwise every
            // permission must be granted.
            boolean granted = results.length > 0;
            for (int result : results) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // Null once disposed, or after the answer has been given once.
            if (callback != null) {
                deliver(callback, granted);
                callback = null;
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
