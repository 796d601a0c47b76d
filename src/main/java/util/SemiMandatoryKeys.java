package util;

/**
 * Setting keys of the semi-mandatory upgrade.
 */
public class SemiMandatoryKeys {
    public static final String KEY_ENABLED = "key_semi_mandatory_enabled";
    public static final String KEY_STATE = "key_semi_mandatory_state";
}
