package com.syncsort.dp.xsb.netappprovider;

import com.syncsort.dp.xsb.netappprovider.type.CondenseReq;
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

/**
 * The operations a NetApp system answers, each on a session opened with {@link #CreateSession}. A call
 * works on the vserver, volume and object name its context holds. Failures are unchecked: the session
 * opening throws the XSB authentication/communication exceptions, the calls a NetappQueryException.
 * Implementations are looked up by name ("ONTAP") in a ServiceInstances of this type.
 */
public interface NetappProvider {

	NetappSession CreateSession(NetappSessionReq request);

	void DestroySession(NetappSession session);

	NetappNodeInfo[] getSystemInfo(NetappProvCtx ctx);

	NetappVserver[] getVservers(NetappProvCtx ctx);

	NetappVserver getVserver(NetappProvCtx ctx, String name);

	boolean isNfsServiceEnabled(NetappProvCtx ctx);

	boolean isIscsiServiceEnabled(NetappProvCtx ctx);

	NetappNetInterface[] getNetInterfaces(NetappProvCtx ctx);

	NetappAggregate[] getAggregates(NetappProvCtx ctx);

	NetappAggregate getAggregate(NetappProvCtx ctx, String name);

	NetappVolume[] getVolumes(NetappProvCtx ctx);

	/** Null when the vserver has no volume of that name. */
	NetappVolume getVolume(NetappProvCtx ctx, String name);

	/** Sets the size of the context's volume; gives the size the volume has afterwards. */
	long resizeVolume(NetappProvCtx ctx, long size);

	/** Clones the context's volume from its snapshot into a new volume. */
	NetappVolume cloneVolume(NetappProvCtx ctx, String snapshotName, String cloneName);

	void destroyVolume(NetappProvCtx ctx);

	/** Mounts the context's volume at the junction path; gives the path it is mounted at. */
	String mountVolume(NetappProvCtx ctx, String junctionPath);

	void splitClone(NetappProvCtx ctx);

	/** Percentage of inodes the split of the context's clone volume has processed; null when unknown. */
	Integer getSplitClonePercentage(NetappProvCtx ctx);

	NetappSnapshot[] getSnapshots(NetappProvCtx ctx);

	NetappSnapshot createSnapshot(NetappProvCtx ctx, String name);

	void destroySnapshot(NetappProvCtx ctx, String name);

	/** Deletes the request's snapshot from its volume (on the vserver of the context). */
	void condense(NetappProvCtx ctx, CondenseReq request);

	NetappLun[] getLuns(NetappProvCtx ctx);

	NetappLun getLun(NetappProvCtx ctx, String name);

	void onlineLun(NetappProvCtx ctx);

	/** Maps the LUN named in the context to the igroup; a null LUN number lets the system choose. */
	void mapLun(NetappProvCtx ctx, String iGroupName, Integer lunNumber);

	boolean unmapLun(NetappProvCtx ctx, String iGroupName);

	NetappIGroup[] getIGroups(NetappProvCtx ctx);

	NetappIGroup createIGroup(NetappProvCtx ctx, String name, String initiator);

	NetappNfsExport[] getNfsExports(NetappProvCtx ctx);

	NetappCifsShare[] getCifsShareList(NetappProvCtx ctx);

	NetappConsistencyGroup createConsistencyGroup(NetappProvCtx ctx, String vserver, String name, List<String> volumes);

	List<NetappConsistencyGroup> getConsistencyGroups(NetappProvCtx ctx);

	NetappConsistencyGroup getConsistencyGroup(NetappProvCtx ctx, String id);

	void deleteConsistencyGroup(NetappProvCtx ctx, String id);

	NetappConsistencyGroup addVolumeToConsistencyGroup(NetappProvCtx ctx, String id, List<String> volumeNames);

	NetappConsistencyGroup removeVolumeFromConsistencyGroup(NetappProvCtx ctx, String id, List<String> volumeNames);

	NetappConsistencyGroupSnapshot createConsistencyGroupSnapshot(NetappProvCtx ctx, String id, String prefix, Map<String, String> options);

	List<NetappConsistencyGroupSnapshot> getConsistencyGroupSnapshot(NetappProvCtx ctx, String id);

	void deleteConsistencyGroupSnapshot(NetappProvCtx ctx, NetappConsistencyGroupSnapshot snapshot);
}
