/*
 * Anything that can be diffed, identified by its metadata path.
 */
package com.seldevel.ecx.resource.association.diff;

public interface Diffable {
  String getMetadataPath();
}
