package app.download;

/**
 * The app's caches as one injected service. The "Me" tab injects it and hands it to its tooltip
 * presenter; no code here calls a member of it.
 */
public class CacheManager {
}
