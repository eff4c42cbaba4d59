package com.seldevel.ecx.resource.association.option.diff;

/**
 * An option that was not set before.
 */
public class AddedOption extends AbstractOptionDiff {

    private final String value;

    public AddedOption(String key, Object value) {
        super(key);
        this.value = asText(value);
    }

    public String getValue() {
        return value;
    }

    /**
     * value is already text, so a non-string option is written as a JSON string: a value of 5
     * gives {"key":"k","value":"5"}.
     */
    @Override
    public String toJson() {
        return "{\"key\":" + quote(getKey()) + ",\"value\":" + quote(value) + "}";
    }
}
