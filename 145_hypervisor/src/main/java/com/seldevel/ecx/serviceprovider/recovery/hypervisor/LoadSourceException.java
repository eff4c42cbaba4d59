/*
 * Gives RecoveryJobException a distinct subtype that catch blocks can tell apart; it adds only a
 * fixed serialization ID.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;

public class LoadSourceException extends RecoveryJobException {

	private static final long serialVersionUID = -5460687247650030706L;

}
