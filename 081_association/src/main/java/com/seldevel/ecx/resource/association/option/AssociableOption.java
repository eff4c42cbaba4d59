/*
 * Marks an Option that can be associated, adding no members of its own.
 */
package com.seldevel.ecx.resource.association.option;

public interface AssociableOption extends Option {
}
