package com.seldevel.ecx.api.scriptserver.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of action=test on a registered script server. The test reads everything from the stored
 * server, so no field of the body is used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScriptServerTestParams {
}
