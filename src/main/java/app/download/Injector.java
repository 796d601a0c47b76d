package app.download;

import android.content.Context;

/** Finds the app component for a context (an activity, a service, the application). */
public class Injector {
    public static AppComponent getComponent(Context context) {
        return ((AppComponent.Holder) context.getApplicationContext()).getComponent();
    }
}
