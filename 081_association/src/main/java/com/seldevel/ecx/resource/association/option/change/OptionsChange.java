package com.seldevel.ecx.resource.association.option.change;

import java.util.List;
import java.util.Optional;

/**
 * One change at a nested key path. An empty fromValue marks an added key, and an existing null
 * value reads the same as an add.
 */
public class OptionsChange {

    private final List<String> keyChain;
    private final Object fromValue;
    private final Object toValue;

    /**
     * Construct a models representing changes for option
     *
     * @param keyChain the key chain of the value
     * @param fromValue the old value
     * @param toValue the new value
     */
    public OptionsChange(List<String> keyChain, Object fromValue, Object toValue) {
        this.keyChain = keyChain;
        this.fromValue = fromValue;
        this.toValue = toValue;
    }

    /**
     * Used for additions, so fromValue is null.
     */
    public OptionsChange(List<String> keyChain, Object toValue) {
        this(keyChain, null, toValue);
    }

    public List<String> keyChain() {
        return keyChain;
    }

    public boolean hasEmptyKeyChain() {
        return keyChain.isEmpty();
    }

    public Optional<Object> fromValue() {
        return Optional.ofNullable(fromValue);
    }

    public Object toValue() {
        return toValue;
    }

    public String keyChainString() {
        // Example: keyChain [a, b, c] gives "a.b.c"; an empty chain gives "".
        return String.join(".", keyChain);
    }

    @Override
    public String toString() {
        return "OptionsChange [key chain: " + keyChainString() + ", from: " + fromValue + ", to: " + toValue + "]";
    }
}
