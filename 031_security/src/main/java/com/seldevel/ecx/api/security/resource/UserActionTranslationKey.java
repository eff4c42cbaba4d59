package com.seldevel.ecx.api.security.resource;

import com.syncsort.dp.xsb.commons.translation.Translatable;

/**
 * The set of actions that can be invoked on a user object.
 * The translation key of each action is built from the name of the enum constant,
 * so renaming a constant also changes the translation key it references.
 */
public enum UserActionTranslationKey implements Translatable {

    ENABLE_TOTP,
    DISABLE_TOTP,
    EXPIRE_TOTP_SECRET;

    /**
     * For example, ENABLE_TOTP yields API_RESOURCES_ACTION_ENABLE_TOTP.
     */
    public String getTranslationKey() {
        return "API_RESOURCES_ACTION_" + name();
    }
}
