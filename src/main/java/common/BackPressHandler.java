package common;

/**
 * A fragment that may consume the back press before its activity does.
 */
public interface BackPressHandler {

    boolean handleBackPressed();
}
