/*
 * Jackson-serialized command body whose only JSON property, command, always holds "preupgrade".
 */
package com.seldevel.ecx.remoteexecutor.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteExecutorPreUpgradeCommand {

   @JsonProperty
   private String command = "preupgrade";
}
