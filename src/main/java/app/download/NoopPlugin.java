package app.download;

/**
 * Takes the search plugin's place when YouTube search interception is off.
 */
public class NoopPlugin extends WebViewPlugin {
}
