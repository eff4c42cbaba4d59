/*
 * Returns the makeprivate list exactly as stored, which can be null.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import java.util.List;

public class IBMSVCHostClusterVolumeRmMapParam {
	private List<String> makeprivate;

	public List<String> getMakeprivate() {
		return makeprivate;
	}
}
