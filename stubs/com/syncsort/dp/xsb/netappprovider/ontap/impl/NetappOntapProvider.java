// Stand-in for the NetApp ONTAP provider (the ONTAP API client that the "ONTAP" NetappProvider instance is),
// which no package registry serves. Opening a session fails with an XSBCommunicationException and every other
// call with a NetappQueryException, each saying that no ONTAP client is in this build, so no NetApp system is
// reached and a registration of one is refused.
package com.syncsort.dp.xsb.netappprovider.ontap.impl;

import com.syncsort.dp.xsb.commons.XSBCommunicationException;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.netappprovider.exception.NetappQueryException;
import com.syncsort.dp.xsb.netappprovider.type.NetappAggregate;
import com.syncsort.dp.xsb.netappprovider.type.NetappCifsShare;
import com.syncsort.dp.xsb.netappprovider.type.NetappConsistencyGroup;
import com.syncsort.dp.xsb.netappprovider.type.NetappConsistencyGroupSnapshot;
import com.syncsort.dp.xsb.netappprovider.type.NetappIGroup;
import com.syncsort.dp.xsb.netappprovider.type.NetappLun;
import com.syncsort.dp.xsb.netappprovider.type.NetappNetInterface;
import com.syncsort.dp.xsb.netappprovider.type.NetappNfsExport;
import com.syncsort.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.netappprovider.type.NetappSessionReq;
import com.syncsort.dp.xsb.netappprovider.type.NetappSnapshot;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.netappprovider.type.NetappVserver;

import java.util.List;
import java.util.Map;

public class NetappOntapProvider implements NetappProvider {

	static final String NO_CLIENT = "No NetApp ONTAP client is in this build; cannot ";

	private static NetappQueryException noClient(String call) {
		return new NetappQueryException(NO_CLIENT + call, null);
	}

	@Override
	public NetappSession CreateSession(NetappSessionReq request) {
		throw new XSBCommunicationException(NO_CLIENT + "open a session to " + request.getHost());
	}

	@Override
	public void DestroySession(NetappSession session) {
		// no session is ever opened, so there is none to close
	}

	@Override
	public NetappNodeInfo[] getSystemInfo(NetappProvCtx ctx) {
		throw noClient("getSystemInfo");
	}

	@Override
	public NetappVserver[] getVservers(NetappProvCtx ctx) {
		throw noClient("getVservers");
	}

	@Override
	public NetappVserver getVserver(NetappProvCtx ctx, String name) {
		throw noClient("getVserver");
	}

	@Override
	public boolean isNfsServiceEnabled(NetappProvCtx ctx) {
		throw noClient("isNfsServiceEnabled");
	}

	@Override
	public boolean isIscsiServiceEnabled(NetappProvCtx ctx) {
		throw noClient("isIscsiServiceEnabled");
	}

	@Override
	public NetappNetInterface[] getNetInterfaces(NetappProvCtx ctx) {
		throw noClient("getNetInterfaces");
	}

	@Override
	public NetappAggregate[] getAggregates(NetappProvCtx ctx) {
		throw noClient("getAggregates");
	}

	@Override
	public NetappAggregate getAggregate(NetappProvCtx ctx, String name) {
		throw noClient("getAggregate");
	}

	@Override
	public NetappVolume[] getVolumes(NetappProvCtx ctx) {
		throw noClient("getVolumes");
	}

	@Override
	public NetappVolume getVolume(NetappProvCtx ctx, String name) {
		throw noClient("getVolume");
	}

	@Override
	public long resizeVolume(NetappProvCtx ctx, long size) {
		throw noClient("resizeVolume");
	}

	@Override
	public NetappVolume cloneVolume(NetappProvCtx ctx, String snapshotName, String cloneName) {
		throw noClient("cloneVolume");
	}

	@Override
	public void destroyVolume(NetappProvCtx ctx) {
		throw noClient("destroyVolume");
	}

	@Override
	public String mountVolume(NetappProvCtx ctx, String junctionPath) {
		throw noClient("mountVolume");
	}

	@Override
	public void splitClone(NetappProvCtx ctx) {
		throw noClient("splitClone");
	}

	@Override
	public Integer getSplitClonePercentage(NetappProvCtx ctx) {
		throw noClient("getSplitClonePercentage");
	}

	@Override
	public NetappSnapshot[] getSnapshots(NetappProvCtx ctx) {
		throw noClient("getSnapshots");
	}

	@Override
	public NetappSnapshot createSnapshot(NetappProvCtx ctx, String name) {
		throw noClient("createSnapshot");
	}

	@Override
	public void destroySnapshot(NetappProvCtx ctx, String name) {
		throw noClient("destroySnapshot");
	}

	@Override
	public NetappLun[] getLuns(NetappProvCtx ctx) {
		throw noClient("getLuns");
	}

	@Override
	public NetappLun getLun(NetappProvCtx ctx, String name) {
		throw noClient("getLun");
	}

	@Override
	public void onlineLun(NetappProvCtx ctx) {
		throw noClient("onlineLun");
	}

	@Override
	public void mapLun(NetappProvCtx ctx, String iGroupName, Integer lunNumber) {
		throw noClient("mapLun");
	}

	@Override
	public boolean unmapLun(NetappProvCtx ctx, String iGroupName) {
		throw noClient("unmapLun");
	}

	@Override
	public NetappIGroup[] getIGroups(NetappProvCtx ctx) {
		throw noClient("getIGroups");
	}

	@Override
	public NetappIGroup createIGroup(NetappProvCtx ctx, String name, String initiator) {
		throw noClient("createIGroup");
	}

	@Override
	public NetappNfsExport[] getNfsExports(NetappProvCtx ctx) {
		throw noClient("getNfsExports");
	}

	@Override
	public NetappCifsShare[] getCifsShareList(NetappProvCtx ctx) {
		throw noClient("getCifsShareList");
	}

	@Override
	public NetappConsistencyGroup createConsistencyGroup(NetappProvCtx ctx, String vserver, String name, List<String> volumes) {
		throw noClient("createConsistencyGroup");
	}

	@Override
	public List<NetappConsistencyGroup> getConsistencyGroups(NetappProvCtx ctx) {
		throw noClient("getConsistencyGroups");
	}

	@Override
	public NetappConsistencyGroup getConsistencyGroup(NetappProvCtx ctx, String id) {
		throw noClient("getConsistencyGroup");
	}

	@Override
	public void deleteConsistencyGroup(NetappProvCtx ctx, String id) {
		throw noClient("deleteConsistencyGroup");
	}

	@Override
	public NetappConsistencyGroup addVolumeToConsistencyGroup(NetappProvCtx ctx, String id, List<String> volumeNames) {
		throw noClient("addVolumeToConsistencyGroup");
	}

	@Override
	public NetappConsistencyGroup removeVolumeFromConsistencyGroup(NetappProvCtx ctx, String id, List<String> volumeNames) {
		throw noClient("removeVolumeFromConsistencyGroup");
	}

	@Override
	public NetappConsistencyGroupSnapshot createConsistencyGroupSnapshot(NetappProvCtx ctx, String id, String prefix, Map<String, String> options) {
		throw noClient("createConsistencyGroupSnapshot");
	}

	@Override
	public List<NetappConsistencyGroupSnapshot> getConsistencyGroupSnapshot(NetappProvCtx ctx, String id) {
		throw noClient("getConsistencyGroupSnapshot");
	}

	@Override
	public void deleteConsistencyGroupSnapshot(NetappProvCtx ctx, NetappConsistencyGroupSnapshot snapshot) {
		throw noClient("deleteConsistencyGroupSnapshot");
	}
}
