package app.download;

/**
 * Fills the injected members of an instance (the shape of Dagger's MembersInjector, which this
 * build does not have).
 */
public interface MembersInjector<T> {
    void injectMembers(T instance);
}
