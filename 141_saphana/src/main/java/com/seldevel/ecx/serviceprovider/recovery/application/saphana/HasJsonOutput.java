/*
 * Gives OsVolumeHandler.execute a step's JSON result to return.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import net.sf.json.JSONObject;

public  interface HasJsonOutput {
  
  public JSONObject getRestoreOutput();
  
}
