package com.seldevel.ecx.resource.association.option.diff;

/**
 * An option whose value changed from one value to another.
 */
public class ModifiedOption extends AbstractOptionDiff {

    private final String from;
    private final String to;

    /**
     * Both sides are turned into text first, so a change from null to true is written as
     * {"key":"k","from":null,"to":"true"}.
     */
    public ModifiedOption(String key, Object from, Object to) {
        super(key);
        this.from = asText(from);
        this.to = asText(to);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    @Override
    public String toJson() {
        return "{\"key\":" + quote(getKey()) + ",\"from\":" + quote(from) + ",\"to\":" + quote(to) + "}";
    }
}
