/*
 * A SourceNode subtype with no members of its own. When Jackson reads it, unknown JSON properties
 * are ignored.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXProviderNode extends SourceNode {
}
