/*
 * Shadows that connect framework MediaController objects to MediaSession objects in the same
 * process through three static maps keyed by session token. The session shadow forwards each
 * callback, metadata and extras call to the real method and also records the value under the
 * session's token. The controller shadow reads metadata and extras back by its own token. The
 * transport-controls shadow finds its enclosing controller and invokes the stored session callback
 * directly. A session must set its callback before any controller transport call; otherwise the
 * lookup returns null.
 */
package com.alvatix.premium.activity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stands in for the system's media session service, which Robolectric doesn't host: without it a
 * framework controller's transport calls, metadata and extras reach nothing. With these shadows a
 * controller reads the metadata and extras of, and its transport calls reach, the session with its
 * token.
 */
public final class MediaSessionHost {
    /**
     * With IdentityHashMap, lookups succeed only when the controller holds the same Token instance
     * the session returned, because equals is never used. Nothing in this class clears the maps.
     */
    static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS = new IdentityHashMap<>();
    static final Map<MediaSession.Token, MediaMetadata> METADATA = new IdentityHashMap<>();
    static final Map<MediaSession.Token, Bundle> EXTRAS = new IdentityHashMap<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The @Direct reflector runs MediaSession's real setCallback, not this shadow again,
            // so the session's own state is still updated before the token is recorded.
            reflector(SessionReflector.class, session).setCallback(callback, handler);
            CALLBACKS.put(session.getSessionToken(), callback);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            reflector(SessionReflector.class, session).setMetadata(metadata);
            METADATA.put(session.getSessionToken(), metadata);
        }

        @Implementation
        protected void setExtras(Bundle extras) {
            reflector(SessionReflector.class, session).setExtras(extras);
            EXTRAS.put(session.getSessionToken(), extras);
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setExtras(Bundle extras);
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Implementation
        protected MediaMetadata getMetadata() {
            // Returns null when the session has never set metadata.
            return METADATA.get(controller.getSessionToken());
        }

        @Implementation
        protected Bundle getExtras() {
            return EXTRAS.get(controller.getSessionToken());
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls controls;

        private MediaSession.Callback session() {
            // TransportControls is an inner class, and this$0 is the synthetic field holding its
            // enclosing MediaController.
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            // Returns null when no callback was recorded; each transport method below would then
            // throw NullPointerException.
            return CALLBACKS.get(controller.getSessionToken());
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            // The callback runs synchronously on the calling thread, not on the handler given to
            // setCallback.
            session().onPlayFromMediaId(mediaId, extras);
        }

        @Implementation
        protected void play() {
            session().onPlay();
        }

        @Implementation
        protected void pause() {
            session().onPause();
        }

        @Implementation
        protected void skipToNext() {
            session().onSkipToNext();
        }

        @Implementation
        protected void seekTo(long position) {
            session().onSeekTo(position);
        }
    }
}
