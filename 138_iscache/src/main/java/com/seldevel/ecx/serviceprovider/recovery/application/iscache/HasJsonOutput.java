package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import net.sf.json.JSONObject;

/**
 * An interface to maintain JSonObject as output of RestoreStep. Any
 * application handler can implement this interface and can be used in
 * application stack
 */
public interface HasJsonOutput {
	/**
	 * OsVolumeHandler.execute returns this value as is for steps that implement this interface.
	 */
	public JSONObject getRestoreOutput();
}
