/*
 * Stands in for an option that has only its configured default value. Resolving it yields that
 * default as a direct option. Adding any user or inherited option replaces it with a new
 * UserDefinedOption, so the default value is not carried over.
 */
package com.seldevel.ecx.resource.association.option.collision;

import com.seldevel.ecx.resource.association.option.AssociatedOption;

public class DefaultOption implements ResolvableOption {
    private final String key;
    private final Object value;

    public DefaultOption(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public ResolvedOption resolve() {
        return ResolvedOption.of(AssociatedOption.defaultOption(key, value));
    }

    @Override
    public ResolvableOption addOption(AssociatedOption option) {
        // Returns a fresh object rather than this, so callers must store the returned option in
        // place of this one.
        return UserDefinedOption.withOption(key, option);
    }

    @Override
    public ResolvableOption addInheritedOption(AssociatedOption option) {
        return UserDefinedOption.withInheritedOption(key, option);
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "DefaultOption [key=" + key + ", value=" + value + "]";
    }

}
