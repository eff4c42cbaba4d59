package com.seldevel.ecx.serviceprovider.helper.application.cal;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The Class PreSnapshotHandler.
 */
@Component
@Scope("prototype")
public class PreSnapshotHandler {
}
