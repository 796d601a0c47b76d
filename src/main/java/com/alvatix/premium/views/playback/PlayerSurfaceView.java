/*
 * Hands this view's drawing surface to PlayerService for as long as the surface exists. It
 * registers itself as the holder callback in the constructor and clears the display again when the
 * surface goes away.
 */
package com.alvatix.premium.views.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvatix.premium.service.PlayerService;

/**
 * The surface the built-in player draws videos on while it exists.
 */
public class PlayerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public PlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        PlayerService.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the display on destroy keeps the service from drawing to a released surface.
        PlayerService.setDisplay(null);
    }
}
