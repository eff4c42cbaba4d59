/*
 * Diff contract: a metadata path, a hasChange flag, and JSON serialization.
 */
package com.seldevel.ecx.resource.association.diff;

import com.syncsort.dp.xsb.commons.json.JsonSerializable;

public interface Diff extends JsonSerializable {
  String getMetadataPath();
  boolean hasChange();
}
