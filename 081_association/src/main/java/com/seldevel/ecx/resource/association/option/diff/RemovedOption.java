/*
 * A removal difference, identified by its key and carrying no value.
 */
package com.seldevel.ecx.resource.association.option.diff;

public class RemovedOption extends AbstractOptionDiff {

    public RemovedOption(String key) {
        super(key);
    }
}
