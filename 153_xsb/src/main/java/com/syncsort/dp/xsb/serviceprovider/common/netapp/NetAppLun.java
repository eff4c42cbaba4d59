package com.syncsort.dp.xsb.serviceprovider.common.netapp;

import com.syncsort.dp.xsb.netappprovider.type.NetappLun;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunNoHostException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppOnlineLunException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppUnmapLunException;

/** A LUN of a NetApp volume. */
public interface NetAppLun {

	/** The initiator a LUN was mapped for and the initiator group (host) that holds it. */
	class MapLunResult {

		private final String initiator;
		private final String host;

		public MapLunResult(String initiator, String host) {
			this.initiator = initiator;
			this.host = host;
		}

		public String getInitiator() {
			return initiator;
		}

		public String getHost() {
			return host;
		}
	}

	String getName();

	NetappLun getLun();

	String getSerial();

	void online() throws NetAppCreateSessionException, NetAppOnlineLunException;

	/** Maps the LUN to the initiator group that holds one of the initiators. */
	MapLunResult mapLun(String[] initiators, String name, Integer lunNumber)
			throws NetAppCreateSessionException, NetAppMapLunNoHostException, NetAppMapLunException;

	void unmapLun(String initiator) throws NetAppCreateSessionException, NetAppUnmapLunException;
}
