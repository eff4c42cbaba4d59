/*
 * Implemented by objects that can supply a Name through getCacheableName.
 */
package com.seldevel.ecx.resource.association.name;

public interface Named {
  Name getCacheableName();
}
