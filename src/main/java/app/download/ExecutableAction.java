package app.download;

/**
 * An action that can be run later, e.g. from a notification or a card button.
 */
public interface ExecutableAction {
    void execute();
}
