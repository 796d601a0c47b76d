package app.download;

import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * The follow state of creators. A follow asked for on the bus (1033 with the user id) is posted
 * to the app's server; once it is there the state is kept and 1011 tells the lists.
 */
public class FollowManager {
    private final Map<String, Boolean> following = new HashMap<>();

    public FollowManager() {
        RxBus.getInstance().filter(1033).subscribe(new Action1<RxBus.Event>() {
            @Override
            public void call(RxBus.Event event) {
                follow((String) event.obj1);
            }
        }, ProductionEnv.debuggingThrowableAction());
    }

    /** Known state of userId, or null when neither the server nor the user told it yet. */
    public synchronized Boolean isFollowing(String userId) {
        return following.get(userId);
    }

    public synchronized void setFollowing(String userId, boolean follow) {
        following.put(userId, follow);
    }

    private void follow(final String userId) {
        ListApi.getInstance().service().follow(userId).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                setFollowing(userId, true);
                RxBus.getInstance().send(1011, userId);
            }
        }, ProductionEnv.debuggingThrowableAction());
    }
}
