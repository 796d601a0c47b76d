package app.download;

/**
 * The signed-in user's preferences, injected as @Named("user"). The "Me" tab injects it; no code
 * here calls a member of it.
 */
public class UserPreference {
}
