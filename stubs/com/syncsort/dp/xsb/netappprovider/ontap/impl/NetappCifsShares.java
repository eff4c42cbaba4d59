// Stand-in for the CIFS share client of the NetApp ONTAP library (netappprovider.ontap.impl), which no
// package registry serves. It keeps the context it is given; every call fails with a NetappQueryException
// saying that no ONTAP client is in this build, so no NetApp system is reached.
package com.syncsort.dp.xsb.netappprovider.ontap.impl;

import com.syncsort.dp.xsb.netappprovider.exception.NetappQueryException;
import com.syncsort.dp.xsb.netappprovider.type.NetappCifsShare;
import com.syncsort.dp.xsb.netappprovider.type.NetappCifsShareCreate;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;

public class NetappCifsShares {

	private final NetappProvCtx ctx;

	public NetappCifsShares(NetappProvCtx ctx) {
		this.ctx = ctx;
	}

	private NetappQueryException noClient(String call) {
		return new NetappQueryException(NetappOntapProvider.NO_CLIENT + call + " (vserver " + ctx.getVserver() + ")", null);
	}

	public NetappCifsShare[] getCifsSharesOfVolume(String volumeName) {
		throw noClient("list the CIFS shares of volume " + volumeName);
	}

	public NetappCifsShare getCifsShare(String volumeName, String shareName) {
		throw noClient("read CIFS share " + shareName);
	}

	public NetappCifsShare createCifsShare(NetappCifsShareCreate create) {
		throw noClient("create CIFS share " + create.getShareName());
	}

	public void deleteCifsShare(String shareName) {
		throw noClient("delete CIFS share " + shareName);
	}
}
