package com.syncsort.dp.xsb.netappprovider.type;

import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.persistence.dao.NetappConsistencyGroupDAO;

/**
 * The context of a provider call: the session and the vserver it works on, and what narrows the call
 * (a volume, an object name, whether extended information is wanted).
 */
public class NetappProvCtx {

	private NetappSession session;
	private String vserver;
	private String volume;
	private String name;
	private boolean extendedInfo;
	private NetappConsistencyGroupDAO netappConsistencyGroupDAO;

	public NetappProvCtx(NetappSession session) {
		this.session = session;
	}

	public NetappSession getSession() {
		return session;
	}

	public void setSession(NetappSession session) {
		this.session = session;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isExtendedInfo() {
		return extendedInfo;
	}

	public void setExtendedInfo(boolean extendedInfo) {
		this.extendedInfo = extendedInfo;
	}

	public NetappConsistencyGroupDAO getNetappConsistencyGroupDAO() {
		return netappConsistencyGroupDAO;
	}

	public void setNetappConsistencyGroupDAO(NetappConsistencyGroupDAO netappConsistencyGroupDAO) {
		this.netappConsistencyGroupDAO = netappConsistencyGroupDAO;
	}
}
