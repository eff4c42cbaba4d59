/*
 * Declares no members, so it carries exactly the state and accessors of PolicyDefinition.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class NodePolicyDefinition extends PolicyDefinition {
}
