package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The user's favourite pages (kept in shared preferences); listeners hear of every change.
 */
public class ShortcutManager {
  private static ShortcutManager instance;
  private final SharedPreferences prefs;
  private final Set<Listener> listeners = new CopyOnWriteArraySet<>();

  public interface Listener {
    void refreshFavoriteState();
  }

  private ShortcutManager(Context context) {
    prefs = context.getSharedPreferences("pref.shortcuts", Context.MODE_PRIVATE);
  }

  public static synchronized ShortcutManager getInstance(Context context) {
    if (instance == null) {
      instance = new ShortcutManager(context.getApplicationContext());
    }
    return instance;
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  public boolean isFavorite(String url) {
    return url != null && prefs.getStringSet("favorites", new HashSet<String>()).contains(url);
  }

  /** Adds the page to the favourites, or removes it if it is one; true when it is one now. */
  public boolean toggleFavorite(String url) {
    Set<String> favorites = new HashSet<>(prefs.getStringSet("favorites", new HashSet<String>()));
    boolean added = favorites.add(url);
    if (!added) {
      favorites.remove(url);
    }
    prefs.edit().putStringSet("favorites", favorites).apply();
    for (Listener listener : listeners) {
      listener.refreshFavoriteState();
    }
    return added;
  }
}
