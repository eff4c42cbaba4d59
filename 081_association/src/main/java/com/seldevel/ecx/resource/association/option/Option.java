/*
 * A single key-value pair whose value may be any type.
 */
package com.seldevel.ecx.resource.association.option;

public interface Option {
    String getKey();
    Object getValue();
}
