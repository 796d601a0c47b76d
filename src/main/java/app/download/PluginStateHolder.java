package app.download;

/**
 * Whether a plugin download has been started in this process.
 */
public class PluginStateHolder {
    public static boolean active;
}
