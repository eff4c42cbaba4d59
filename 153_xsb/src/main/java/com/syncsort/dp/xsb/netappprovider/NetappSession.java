/*
 * Holds one NetApp session: the request it was opened with, fixed at construction, plus a cluster
 * flag and ZAPI and ONTAP version numbers that the opening provider fills in through the setters
 * afterwards. The ONTAP REST provider sets the cluster flag and the three ONTAP version parts but
 * none of the ZAPI fields, so on its sessions the ZAPI fields keep the int default of 0.
 */
package com.syncsort.dp.xsb.netappprovider;

import com.syncsort.dp.xsb.netappprovider.type.NetappSessionReq;

/** An open session to a NetApp system, with the API (ZAPI) and ONTAP versions it reported. */
public class NetappSession {

	/** Option keys of a session request besides NO_SSL and PORT_NUMBER. */
	public enum Options {
		COMMUNICATION_TIMEOUT
	}

	/**
	 * Stays false until a provider calls setCluster.
	 */
	private boolean cluster;
	/**
	 * The only final field; NetappOntapProvider builds each of its REST clients from the request
	 * kept here.
	 */
	private final NetappSessionReq request;
	private int zapiMajorVer;
	private int zapiMinorVer;
	private int ontapGenerationVer;
	private int ontapMajorVer;
	private int ontapMinorVer;

	public NetappSession(NetappSessionReq request) {
		this.request = request;
	}

	public NetappSessionReq getRequest() {
		return request;
	}

	public int getZapiMajorVer() {
		return zapiMajorVer;
	}

	public void setZapiMajorVer(int zapiMajorVer) {
		this.zapiMajorVer = zapiMajorVer;
	}

	public int getZapiMinorVer() {
		return zapiMinorVer;
	}

	public void setZapiMinorVer(int zapiMinorVer) {
		this.zapiMinorVer = zapiMinorVer;
	}

	public int getOntapGenerationVer() {
		return ontapGenerationVer;
	}

	public void setOntapGenerationVer(int ontapGenerationVer) {
		this.ontapGenerationVer = ontapGenerationVer;
	}

	public int getOntapMajorVer() {
		return ontapMajorVer;
	}

	public void setOntapMajorVer(int ontapMajorVer) {
		this.ontapMajorVer = ontapMajorVer;
	}

	public int getOntapMinorVer() {
		return ontapMinorVer;
	}

	public void setOntapMinorVer(int ontapMinorVer) {
		this.ontapMinorVer = ontapMinorVer;
	}

	public boolean isCluster() {
		return cluster;
	}

	public void setCluster(boolean cluster) {
		this.cluster = cluster;
	}
}
