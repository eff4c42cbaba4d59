/*
 * Maps each NetappProvider operation onto the ONTAP REST API. A method builds a fresh
 * OntapRestClient from the context's session, sends GET, POST, PATCH or DELETE requests to
 * collection paths narrowed by query parameters, and turns the JSON records into the provider's
 * types through the to... helpers. Callers name objects (vserver, volume, LUN, igroup, snapshot),
 * but item paths need UUIDs, so most changes look up the UUID first and throw NetappQueryException
 * when the object is missing. Many writes are followed by a read that returns what the system now
 * holds. Between calls, nothing is kept but the session.
 */
package com.syncsort.dp.xsb.netappprovider.ontap.impl;

import static com.syncsort.dp.xsb.netappprovider.ontap.impl.OntapRestClient.object;
import static com.syncsort.dp.xsb.netappprovider.ontap.impl.OntapRestClient.query;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.netappprovider.exception.NetappQueryException;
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

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "ONTAP" NetApp provider: each call is a request to the ONTAP REST API of the system the session was opened
 * to (the registered address), on the vserver (SVM) and volume its context names. Sessions are stateless: opening
 * one reads the cluster and its version, and closing one has nothing to release.
 */
public class NetappOntapProvider implements NetappProvider {

	private static final String VOLUMES = "/api/storage/volumes";
	private static final String LUNS = "/api/storage/luns";
	private static final String IGROUPS = "/api/protocols/san/igroups";
	private static final String CIFS_SHARES = "/api/protocols/cifs/shares";
	private static final String CONSISTENCY_GROUPS = "/api/application/consistency-groups";
	/**
	 * These are the fields toVolume reads; a field that is not requested is absent from the
	 * record, so its path() gives a missing node and asText(null) yields null. Keep the two in
	 * step.
	 */
	private static final String VOLUME_FIELDS = "uuid,name,svm.name,aggregates.name,nas.path,space.size,space.used,guarantee.type,"
			+ "clone.is_flexclone,clone.parent_volume.name,clone.parent_snapshot.name";
	private static final String SNAPSHOT_FIELDS = "uuid,name,create_time,snapmirror_label,version_uuid,svm.name,volume.name";
	private static final String LUN_FIELDS = "uuid,name,serial_number,location.logical_unit,location.volume.name,svm.name,status.mapped,lun_maps.igroup.name";
	private static final String IGROUP_FIELDS = "uuid,name,protocol,svm.name,initiators.name";
	private static final String CG_FIELDS = "uuid,name,svm.name,volumes.name";
	/** The code names no host operating system for the igroups it makes; ONTAP needs one. */
	private static final String IGROUP_OS_TYPE = "linux";
	/**
	 * Because of the UTC zone, an OffsetDateTime is rendered in UTC whatever its own offset; a
	 * time of 14:05:09 at +02:00 has the time part 120509.
	 */
	private static final DateTimeFormatter SNAPSHOT_SUFFIX = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss").withZone(ZoneOffset.UTC);

	@Override
	public NetappSession CreateSession(NetappSessionReq request) {
		// No session exists yet, so the client is built straight from the request; of the cluster
		// record, only the version object is used here.
		JsonNode version = new OntapRestClient(request).get("/api/cluster" + query("fields", "uuid,name,version")).path("version");
		NetappSession session = new NetappSession(request);
		// The REST API is cluster-wide, so every session this provider opens is marked as a
		// cluster.
		session.setCluster(true);
		// asInt gives 0 for a missing part, so a record without a version leaves all three ONTAP
		// parts at 0.
		session.setOntapGenerationVer(version.path("generation").asInt());
		session.setOntapMajorVer(version.path("major").asInt());
		session.setOntapMinorVer(version.path("minor").asInt());
		return session;
	}

	@Override
	public void DestroySession(NetappSession session) {
		// the REST API keeps no session on the system
	}

	/**
	 * A new client per call; nothing is cached between calls, so each result reflects the system
	 * at that moment.
	 */
	private static OntapRestClient client(NetappProvCtx ctx) {
		return new OntapRestClient(ctx.getSession());
	}

	/** The cluster (node type "cluster", known by its UUID) and then each of its nodes. */
	@Override
	public NetappNodeInfo[] getSystemInfo(NetappProvCtx ctx) {
		OntapRestClient client = client(ctx);
		JsonNode cluster = client.get("/api/cluster" + query("fields", "uuid,name,version"));
		NetappNodeInfo.ClusterProperties properties = new NetappNodeInfo.ClusterProperties();
		// This single properties object is shared by the cluster entry and every node entry, so
		// all of them report the cluster's UUID.
		properties.setUuid(cluster.path("uuid").asText(null));
		List<NetappNodeInfo> infos = new ArrayList<NetappNodeInfo>();
		NetappNodeInfo clusterInfo = new NetappNodeInfo();
		clusterInfo.setName(cluster.path("name").asText(null));
		clusterInfo.setNodeType("cluster");
		clusterInfo.setOsVersion(cluster.path("version").path("full").asText(null));
		clusterInfo.setClusterProperties(properties);
		infos.add(clusterInfo);
		// The node entries follow the cluster entry in the order the API lists the nodes.
		for (JsonNode node : client.records("/api/cluster/nodes"
				+ query("fields", "uuid,name,serial_number,system_id,model,version,controller.cpu.count,controller.memory_size"))) {
			NetappNodeInfo info = new NetappNodeInfo();
			info.setName(node.path("name").asText(null));
			info.setNodeType("cluster-node");
			info.setSystemId(node.path("system_id").asText(null));
			info.setSerialNumber(node.path("serial_number").asText(null));
			info.setModel(node.path("model").asText(null));
			info.setOsVersion(node.path("version").path("full").asText(null));
			JsonNode controller = node.path("controller");
			// The has checks keep a missing count or memory size as null rather than 0.
			info.setProcessorCount(controller.path("cpu").has("count") ? controller.path("cpu").path("count").asInt() : null);
			// The byte count is divided by 1,048,576 with truncation, so 68719476736 becomes
			// 65536; the division is done in long, so it cannot overflow int.
			info.setMemorySize(controller.has("memory_size") ? controller.path("memory_size").asLong() / (1024 * 1024) : null);
			info.setClusterProperties(properties);
			infos.add(info);
		}
		return infos.toArray(new NetappNodeInfo[infos.size()]);
	}

	@Override
	public NetappVserver[] getVservers(NetappProvCtx ctx) {
		List<NetappVserver> vservers = new ArrayList<NetappVserver>();
		for (JsonNode svm : client(ctx).records("/api/svm/svms" + query("fields", "uuid,name,subtype"))) {
			vservers.add(toVserver(svm));
		}
		return vservers.toArray(new NetappVserver[vservers.size()]);
	}

	@Override
	public NetappVserver getVserver(NetappProvCtx ctx, String name) {
		JsonNode svm = client(ctx).first("/api/svm/svms" + query("name", name, "fields", "uuid,name,subtype"));
		// When no SVM of that name is found, first gives null and so does this method.
		return svm == null ? null : toVserver(svm);
	}

	private static NetappVserver toVserver(JsonNode svm) {
		NetappVserver vserver = new NetappVserver();
		vserver.setName(svm.path("name").asText(null));
		vserver.setUuid(svm.path("uuid").asText(null));
		vserver.setVserverSubType(svm.path("subtype").asText(null));
		return vserver;
	}

	@Override
	public boolean isNfsServiceEnabled(NetappProvCtx ctx) {
		return serviceEnabled(ctx, "/api/protocols/nfs/services");
	}

	@Override
	public boolean isIscsiServiceEnabled(NetappProvCtx ctx) {
		return serviceEnabled(ctx, "/api/protocols/san/iscsi/services");
	}

	private static boolean serviceEnabled(NetappProvCtx ctx, String path) {
		JsonNode service = client(ctx).first(path + query("svm.name", ctx.getVserver(), "fields", "enabled"));
		// A vserver with no service record, or a record without "enabled", counts as disabled.
		return service != null && service.path("enabled").asBoolean();
	}

	/** The data protocols of an interface are its "data_" services ("data_nfs" serves nfs). */
	@Override
	public NetappNetInterface[] getNetInterfaces(NetappProvCtx ctx) {
		List<NetappNetInterface> interfaces = new ArrayList<NetappNetInterface>();
		for (JsonNode lif : client(ctx).records("/api/network/ip/interfaces"
				+ query("svm.name", ctx.getVserver(), "fields", "name,svm.name,ip.address,enabled,services"))) {
			NetappNetInterface.NetworkInterfaceInfo info = new NetappNetInterface.NetworkInterfaceInfo();
			info.setAddress(lif.path("ip").path("address").asText(null));
			// Null when the record has no "enabled" field, so a missing field and false can be
			// told apart.
			info.setAdminStatusEnabled(lif.has("enabled") ? lif.path("enabled").asBoolean() : null);
			List<String> protocols = new ArrayList<String>();
			for (JsonNode service : lif.path("services")) {
				// Only services starting with "data_" count;
				// ["data_nfs","data_cifs","management_https"] gives the protocols ["nfs","cifs"].
				if (service.asText().startsWith("data_")) {
					protocols.add(service.asText().substring("data_".length()));
				}
			}
			NetappNetInterface.ClusterNetworkInterfaceInfo clusterInfo = new NetappNetInterface.ClusterNetworkInterfaceInfo();
			clusterInfo.setDataProtocols(protocols.toArray(new String[protocols.size()]));
			NetappNetInterface nif = new NetappNetInterface();
			nif.setVserver(lif.path("svm").path("name").asText(null));
			nif.setNetInterface(info);
			nif.setClusterNetInterface(clusterInfo);
			interfaces.add(nif);
		}
		return interfaces.toArray(new NetappNetInterface[interfaces.size()]);
	}

	@Override
	public NetappAggregate[] getAggregates(NetappProvCtx ctx) {
		return aggregates(ctx, null);
	}

	@Override
	public NetappAggregate getAggregate(NetappProvCtx ctx, String name) {
		NetappAggregate[] aggregates = aggregates(ctx, name);
		// The first match is returned when a name is given, and null when none matches.
		return aggregates.length == 0 ? null : aggregates[0];
	}

	private static NetappAggregate[] aggregates(NetappProvCtx ctx, String name) {
		List<NetappAggregate> aggregates = new ArrayList<NetappAggregate>();
		// getAggregates passes a null name to ask for every aggregate; the sizes are taken from
		// space.block_storage.
		for (JsonNode aggr : client(ctx).records("/api/storage/aggregates" + query("name", name, "fields", "name,space.block_storage"))) {
			JsonNode space = aggr.path("space").path("block_storage");
			NetappAggregate aggregate = new NetappAggregate();
			aggregate.setName(aggr.path("name").asText(null));
			// A missing size field reads as 0.
			aggregate.setSizeTotal(space.path("size").asLong());
			aggregate.setSizeAvailable(space.path("available").asLong());
			aggregate.setSizeUsed(space.path("used").asLong());
			aggregates.add(aggregate);
		}
		return aggregates.toArray(new NetappAggregate[aggregates.size()]);
	}

	@Override
	public NetappVolume[] getVolumes(NetappProvCtx ctx) {
		List<NetappVolume> volumes = new ArrayList<NetappVolume>();
		for (JsonNode volume : client(ctx).records(VOLUMES + query("svm.name", ctx.getVserver(), "fields", VOLUME_FIELDS))) {
			volumes.add(toVolume(volume));
		}
		return volumes.toArray(new NetappVolume[volumes.size()]);
	}

	@Override
	public NetappVolume getVolume(NetappProvCtx ctx, String name) {
		JsonNode volume = volumeRecord(client(ctx), ctx.getVserver(), name, VOLUME_FIELDS);
		return volume == null ? null : toVolume(volume);
	}

	private static JsonNode volumeRecord(OntapRestClient client, String vserver, String name, String fields) {
		// Both the vserver and the volume name narrow the lookup, because volume names are only
		// looked up within the context's SVM.
		return client.first(VOLUMES + query("svm.name", vserver, "name", name, "fields", fields));
	}

	/** The UUID of the named volume of the context's vserver; fails when there is none. */
	private static String volumeUuid(OntapRestClient client, NetappProvCtx ctx, String name) {
		JsonNode volume = volumeRecord(client, ctx.getVserver(), name, "uuid");
		if (volume == null) {
			throw new NetappQueryException("No volume " + name + " on vserver " + ctx.getVserver(), null);
		}
		// This UUID is what every volume item path such as VOLUMES/uuid is built from.
		return volume.path("uuid").asText();
	}

	private static NetappVolume toVolume(JsonNode record) {
		NetappVolume volume = new NetappVolume();
		volume.setName(record.path("name").asText(null));
		volume.setUuid(record.path("uuid").asText(null));
		volume.setVserver(record.path("svm").path("name").asText(null));
		// The owning vfiler is given the SVM name as well.
		volume.setOwningVfiler(volume.getVserver());
		// Only the first aggregate listed is kept.
		volume.setAggregate(record.path("aggregates").path(0).path("name").asText(null));
		volume.setJunctionPath(record.path("nas").path("path").asText(null));
		volume.setSizeTotal(record.path("space").path("size").asLong());
		volume.setSizeUsed(record.path("space").path("used").asLong());
		// Space reservation counts as enabled only for guarantee type "volume"; "none", or a
		// missing guarantee, gives false.
		volume.setSpaceReserveEnabled("volume".equals(record.path("guarantee").path("type").asText()));
		JsonNode clone = record.path("clone");
		// Clone details are attached only to FlexClone volumes; on other volumes they are left
		// unset.
		if (clone.path("is_flexclone").asBoolean()) {
			NetappVolume.VolumeClone volumeClone = new NetappVolume.VolumeClone();
			volumeClone.setParentName(clone.path("parent_volume").path("name").asText(null));
			volumeClone.setParentSnapshotName(clone.path("parent_snapshot").path("name").asText(null));
			volume.setVolumeClone(volumeClone);
		}
		return volume;
	}

	@Override
	public long resizeVolume(NetappProvCtx ctx, long size) {
		OntapRestClient client = client(ctx);
		String uuid = volumeUuid(client, ctx, ctx.getVolume());
		client.patch(VOLUMES + "/" + uuid, object().put("size", size));
		// The size is read back after the patch, so the caller gets what the system holds rather
		// than the requested value.
		return client.get(VOLUMES + "/" + uuid + query("fields", "space.size")).path("space").path("size").asLong();
	}

	@Override
	public NetappVolume cloneVolume(NetappProvCtx ctx, String snapshotName, String cloneName) {
		// The clone is made from the named snapshot of the context's volume, in the context's SVM.
		ObjectNode body = object().put("name", cloneName);
		body.putObject("svm").put("name", ctx.getVserver());
		ObjectNode clone = body.putObject("clone").put("is_flexclone", true);
		clone.putObject("parent_volume").put("name", ctx.getVolume());
		clone.putObject("parent_snapshot").put("name", snapshotName);
		client(ctx).post(VOLUMES, body);
		// The clone is read back by name; if it is not yet listed, getVolume returns null.
		return getVolume(ctx, cloneName);
	}

	@Override
	public void destroyVolume(NetappProvCtx ctx) {
		OntapRestClient client = client(ctx);
		client.delete(VOLUMES + "/" + volumeUuid(client, ctx, ctx.getVolume()));
	}

	@Override
	public String mountVolume(NetappProvCtx ctx, String junctionPath) {
		OntapRestClient client = client(ctx);
		String uuid = volumeUuid(client, ctx, ctx.getVolume());
		ObjectNode body = object();
		body.putObject("nas").put("path", junctionPath);
		client.patch(VOLUMES + "/" + uuid, body);
		// Returns the junction path read back after the patch.
		return client.get(VOLUMES + "/" + uuid + query("fields", "nas.path")).path("nas").path("path").asText(null);
	}

	@Override
	public void splitClone(NetappProvCtx ctx) {
		OntapRestClient client = client(ctx);
		ObjectNode body = object();
		// This only asks ONTAP to start the split; progress is read through
		// getSplitClonePercentage.
		body.putObject("clone").put("split_initiated", true);
		client.patch(VOLUMES + "/" + volumeUuid(client, ctx, ctx.getVolume()), body);
	}

	@Override
	public Integer getSplitClonePercentage(NetappProvCtx ctx) {
		JsonNode clone = volumeRecord(client(ctx), ctx.getVserver(), ctx.getVolume(), "clone.split_complete_percent");
		// Null when the volume is not found or no split percentage is reported, for example when
		// no split is under way.
		return clone == null || !clone.path("clone").has("split_complete_percent") ? null
				: clone.path("clone").path("split_complete_percent").asInt();
	}

	@Override
	public NetappSnapshot[] getSnapshots(NetappProvCtx ctx) {
		List<NetappSnapshot> snapshots = snapshots(client(ctx), ctx, ctx.getVolume(), null);
		return snapshots.toArray(new NetappSnapshot[snapshots.size()]);
	}

	/** The snapshots of a volume of the context's vserver, all or those of one name. */
	private static List<NetappSnapshot> snapshots(OntapRestClient client, NetappProvCtx ctx, String volume, String name) {
		List<NetappSnapshot> snapshots = new ArrayList<NetappSnapshot>();
		String uuid = volumeUuid(client, ctx, volume);
		// getSnapshots passes a null name to list every snapshot of the volume. The volume's UUID
		// is looked up first, so an unknown volume throws.
		for (JsonNode record : client.records(VOLUMES + "/" + uuid + "/snapshots" + query("name", name, "fields", SNAPSHOT_FIELDS))) {
			NetappSnapshot snapshot = new NetappSnapshot();
			snapshot.setName(record.path("name").asText(null));
			// When the record lacks the volume or SVM name, the names the caller asked with are
			// used instead.
			snapshot.setVolume(record.path("volume").path("name").asText(volume));
			snapshot.setVserver(record.path("svm").path("name").asText(ctx.getVserver()));
			snapshot.setOwningVfiler(snapshot.getVserver());
			// The version UUID falls back to the instance UUID when the record has none.
			snapshot.setVersionUUID(record.path("version_uuid").asText(record.path("uuid").asText(null)));
			snapshot.setInstanceUUID(record.path("uuid").asText(null));
			snapshot.setSnapMirrorLabel(record.path("snapmirror_label").asText(null));
			// create_time is an ISO-8601 time with an offset; it is stored as epoch seconds, and
			// left unset when missing or null.
			if (record.hasNonNull("create_time")) {
				snapshot.setCreateUTC(OffsetDateTime.parse(record.path("create_time").asText()).toEpochSecond());
			}
			snapshots.add(snapshot);
		}
		return snapshots;
	}

	@Override
	public NetappSnapshot createSnapshot(NetappProvCtx ctx, String name) {
		OntapRestClient client = client(ctx);
		client.post(VOLUMES + "/" + volumeUuid(client, ctx, ctx.getVolume()) + "/snapshots", object().put("name", name));
		// The new snapshot is read back by name, so the caller gets its UUIDs and creation time.
		List<NetappSnapshot> created = snapshots(client, ctx, ctx.getVolume(), name);
		if (created.isEmpty()) {
			throw new NetappQueryException("Snapshot " + name + " of volume " + ctx.getVolume() + " is not listed after its creation", null);
		}
		return created.get(0);
	}

	@Override
	public void destroySnapshot(NetappProvCtx ctx, String name) {
		destroySnapshot(client(ctx), ctx, ctx.getVolume(), name);
	}

	@Override
	public void condense(NetappProvCtx ctx, CondenseReq request) {
		NetappSnapshot snapshot = request.getExplicitSnapshot();
		// The volume comes from the snapshot itself, not from the context, and only this one
		// explicit snapshot is removed.
		destroySnapshot(client(ctx), ctx, snapshot.getVolume(), snapshot.getName());
	}

	private static void destroySnapshot(OntapRestClient client, NetappProvCtx ctx, String volume, String name) {
		String uuid = volumeUuid(client, ctx, volume);
		// Snapshots are deleted by UUID, so the named snapshot is looked up first; a missing one
		// throws.
		JsonNode snapshot = client.first(VOLUMES + "/" + uuid + "/snapshots" + query("name", name, "fields", "uuid"));
		if (snapshot == null) {
			throw new NetappQueryException("No snapshot " + name + " of volume " + volume, null);
		}
		client.delete(VOLUMES + "/" + uuid + "/snapshots/" + snapshot.path("uuid").asText());
	}

	@Override
	public NetappLun[] getLuns(NetappProvCtx ctx) {
		List<NetappLun> luns = new ArrayList<NetappLun>();
		// Only the LUNs in the context's volume of the context's SVM are listed.
		for (JsonNode lun : client(ctx).records(LUNS + query("svm.name", ctx.getVserver(), "location.volume.name", ctx.getVolume(), "fields", LUN_FIELDS))) {
			luns.add(toLun(lun));
		}
		return luns.toArray(new NetappLun[luns.size()]);
	}

	/** A LUN is named within its volume (the context's): its path's last part. */
	@Override
	public NetappLun getLun(NetappProvCtx ctx, String name) {
		// Unlike getVolume and getVserver, a missing LUN throws here instead of giving null.
		return toLun(lunRecord(client(ctx), ctx, name));
	}

	private static JsonNode lunRecord(OntapRestClient client, NetappProvCtx ctx, String name) {
		JsonNode lun = client.first(LUNS + query("svm.name", ctx.getVserver(), "location.volume.name", ctx.getVolume(),
				"location.logical_unit", name, "fields", LUN_FIELDS));
		if (lun == null) {
			throw new NetappQueryException("No LUN " + name + " in volume " + ctx.getVolume() + " of vserver " + ctx.getVserver(), null);
		}
		return lun;
	}

	private static NetappLun toLun(JsonNode record) {
		NetappLun lun = new NetappLun();
		// The short name is the logical unit, and the full path is ONTAP's "name"; lunRecord
		// matches on the former.
		lun.setName(record.path("location").path("logical_unit").asText(null));
		lun.setPath(record.path("name").asText(null));
		lun.setVolume(record.path("location").path("volume").path("name").asText(null));
		lun.setVserver(record.path("svm").path("name").asText(null));
		lun.setSerialNumber(record.path("serial_number").asText(null));
		lun.setLunUUID(record.path("uuid").asText(null));
		// A missing mapped flag reads as false.
		lun.setMapped(record.path("status").path("mapped").asBoolean());
		List<NetappIGroup> igroups = new ArrayList<NetappIGroup>();
		// Each igroup carries only its name and the LUN's vserver; its initiators and type are not
		// filled in.
		for (JsonNode map : record.path("lun_maps")) {
			NetappIGroup igroup = new NetappIGroup();
			igroup.setName(map.path("igroup").path("name").asText(null));
			igroup.setVserver(lun.getVserver());
			igroups.add(igroup);
		}
		lun.setiGroupList(igroups.toArray(new NetappIGroup[igroups.size()]));
		return lun;
	}

	@Override
	public void onlineLun(NetappProvCtx ctx) {
		OntapRestClient client = client(ctx);
		// The context's name field names the LUN, which is resolved to its UUID for the item path.
		client.patch(LUNS + "/" + lunRecord(client, ctx, ctx.getName()).path("uuid").asText(), object().put("enabled", true));
	}

	@Override
	public void mapLun(NetappProvCtx ctx, String iGroupName, Integer lunNumber) {
		OntapRestClient client = client(ctx);
		ObjectNode body = object();
		body.putObject("svm").put("name", ctx.getVserver());
		// The map refers to the LUN by its full path, taken from the record, not by the short name
		// in the context.
		body.putObject("lun").put("name", lunRecord(client, ctx, ctx.getName()).path("name").asText());
		body.putObject("igroup").put("name", iGroupName);
		// With no number given, the field is left out and the LUN number is left to ONTAP.
		if (lunNumber != null) {
			body.put("logical_unit_number", lunNumber);
		}
		client.post("/api/protocols/san/lun-maps", body);
	}

	@Override
	public boolean unmapLun(NetappProvCtx ctx, String iGroupName) {
		OntapRestClient client = client(ctx);
		String lun = lunRecord(client, ctx, ctx.getName()).path("uuid").asText();
		// The LUN is resolved first, so a missing LUN throws, while a missing igroup only makes
		// the method return false without deleting anything.
		JsonNode igroup = client.first(IGROUPS + query("svm.name", ctx.getVserver(), "name", iGroupName, "fields", "uuid"));
		if (igroup == null) {
			return false;
		}
		client.delete("/api/protocols/san/lun-maps/" + lun + "/" + igroup.path("uuid").asText());
		return true;
	}

	@Override
	public NetappIGroup[] getIGroups(NetappProvCtx ctx) {
		List<NetappIGroup> igroups = new ArrayList<NetappIGroup>();
		for (JsonNode igroup : client(ctx).records(IGROUPS + query("svm.name", ctx.getVserver(), "fields", IGROUP_FIELDS))) {
			igroups.add(toIGroup(igroup));
		}
		return igroups.toArray(new NetappIGroup[igroups.size()]);
	}

	private static NetappIGroup toIGroup(JsonNode record) {
		NetappIGroup igroup = new NetappIGroup();
		igroup.setName(record.path("name").asText(null));
		igroup.setiGroupType(record.path("protocol").asText(null));
		igroup.setVserver(record.path("svm").path("name").asText(null));
		List<String> initiators = names(record.path("initiators"));
		igroup.setInitiators(initiators.toArray(new String[initiators.size()]));
		return igroup;
	}

	/** An iSCSI igroup holding the one initiator (the only kind the callers make). */
	@Override
	public NetappIGroup createIGroup(NetappProvCtx ctx, String name, String initiator) {
		OntapRestClient client = client(ctx);
		// Every igroup made here uses the iSCSI protocol and IGROUP_OS_TYPE.
		ObjectNode body = object().put("name", name).put("protocol", "iscsi").put("os_type", IGROUP_OS_TYPE);
		body.putObject("svm").put("name", ctx.getVserver());
		body.putArray("initiators").addObject().put("name", initiator);
		client.post(IGROUPS, body);
		// The group is read back by name so that the result carries the fields in IGROUP_FIELDS.
		return toIGroup(client.first(IGROUPS + query("svm.name", ctx.getVserver(), "name", name, "fields", IGROUP_FIELDS)));
	}

	/** The NFS exports are the junction paths of the vserver's volumes. */
	@Override
	public NetappNfsExport[] getNfsExports(NetappProvCtx ctx) {
		List<NetappNfsExport> exports = new ArrayList<NetappNfsExport>();
		for (JsonNode volume : client(ctx).records(VOLUMES + query("svm.name", ctx.getVserver(), "fields", "uuid,name,svm.name,svm.uuid,nas.path"))) {
			// A volume with no junction path reads as "" and is skipped, so unmounted volumes give
			// no export.
			String path = volume.path("nas").path("path").asText("");
			if (path.isEmpty()) {
				continue;
			}
			NetappNfsExport export = new NetappNfsExport();
			// Both the export's name and its access path are the junction path.
			export.setName(path);
			export.setAccessPath(path);
			export.setVolumeId(volume.path("uuid").asText(null));
			export.setVolumeName(volume.path("name").asText(null));
			export.setVserver(volume.path("svm").path("name").asText(null));
			export.setVserverId(volume.path("svm").path("uuid").asText(null));
			exports.add(export);
		}
		return exports.toArray(new NetappNfsExport[exports.size()]);
	}

	@Override
	public NetappCifsShare[] getCifsShareList(NetappProvCtx ctx) {
		List<NetappCifsShare> shares = cifsShares(client(ctx), ctx.getVserver(), null, null);
		return shares.toArray(new NetappCifsShare[shares.size()]);
	}

	/** The CIFS shares of a vserver, narrowed to a volume and a share name where given. */
	static List<NetappCifsShare> cifsShares(OntapRestClient client, String vserver, String volume, String name) {
		List<NetappCifsShare> shares = new ArrayList<NetappCifsShare>();
		// getCifsShareList passes null for both the volume and the share name, and
		// NetappCifsShares passes null for one of them.
		for (JsonNode record : client.records(CIFS_SHARES + query("svm.name", vserver, "volume.name", volume, "name", name, "fields", "name,path,volume.name,svm.name"))) {
			NetappCifsShare share = new NetappCifsShare();
			share.setShareName(record.path("name").asText(null));
			share.setAccessPath(record.path("path").asText(null));
			share.setVolume(record.path("volume").path("name").asText(null));
			share.setVserver(record.path("svm").path("name").asText(null));
			shares.add(share);
		}
		return shares;
	}

	@Override
	public NetappConsistencyGroup createConsistencyGroup(NetappProvCtx ctx, String vserver, String name, List<String> volumes) {
		OntapRestClient client = client(ctx);
		ObjectNode body = object().put("name", name);
		body.putObject("svm").put("name", vserver);
		// The volumes field is left out when the list is null or empty, so the group is created
		// with no volumes.
		if (volumes != null && !volumes.isEmpty()) {
			body.set("volumes", volumeList(volumes, "add"));
		}
		client.post(CONSISTENCY_GROUPS, body);
		// The group is read back by vserver and name, which gives its UUID; that UUID becomes its
		// id.
		return toConsistencyGroup(client.first(CONSISTENCY_GROUPS + query("svm.name", vserver, "name", name, "fields", CG_FIELDS)));
	}

	private static ArrayNode volumeList(List<String> volumes, String action) {
		ArrayNode list = object().arrayNode();
		for (String volume : volumes) {
			// For example, ["v1","v2"] with "add" becomes
			// [{"name":"v1","provisioning_options":{"action":"add"}},
			// {"name":"v2","provisioning_options":{"action":"add"}}].
			list.addObject().put("name", volume).putObject("provisioning_options").put("action", action);
		}
		return list;
	}

	@Override
	public List<NetappConsistencyGroup> getConsistencyGroups(NetappProvCtx ctx) {
		List<NetappConsistencyGroup> groups = new ArrayList<NetappConsistencyGroup>();
		for (JsonNode group : client(ctx).records(CONSISTENCY_GROUPS + query("svm.name", ctx.getVserver(), "fields", CG_FIELDS))) {
			groups.add(toConsistencyGroup(group));
		}
		return groups;
	}

	@Override
	public NetappConsistencyGroup getConsistencyGroup(NetappProvCtx ctx, String id) {
		// The id is the group's UUID, as toConsistencyGroup sets it, so the group is fetched by
		// item path.
		return toConsistencyGroup(client(ctx).get(CONSISTENCY_GROUPS + "/" + id + query("fields", CG_FIELDS)));
	}

	private static NetappConsistencyGroup toConsistencyGroup(JsonNode record) {
		NetappConsistencyGroup group = new NetappConsistencyGroup();
		group.setId(record.path("uuid").asText(null));
		group.setName(record.path("name").asText(null));
		group.setVserver(record.path("svm").path("name").asText(null));
		group.setVolumes(names(record.path("volumes")));
		return group;
	}

	/** The names of the objects of a list. */
	private static List<String> names(JsonNode list) {
		List<String> names = new ArrayList<String>();
		for (JsonNode object : list) {
			names.add(object.path("name").asText());
		}
		return names;
	}

	@Override
	public void deleteConsistencyGroup(NetappProvCtx ctx, String id) {
		client(ctx).delete(CONSISTENCY_GROUPS + "/" + id);
	}

	@Override
	public NetappConsistencyGroup addVolumeToConsistencyGroup(NetappProvCtx ctx, String id, List<String> volumeNames) {
		return changeVolumes(ctx, id, volumeNames, "add");
	}

	@Override
	public NetappConsistencyGroup removeVolumeFromConsistencyGroup(NetappProvCtx ctx, String id, List<String> volumeNames) {
		return changeVolumes(ctx, id, volumeNames, "remove");
	}

	private NetappConsistencyGroup changeVolumes(NetappProvCtx ctx, String id, List<String> volumeNames, String action) {
		ObjectNode body = object();
		body.set("volumes", volumeList(volumeNames, action));
		// The same PATCH serves both adding and removing; only the action in each volume entry
		// differs. The group is then read back with its new volume list.
		client(ctx).patch(CONSISTENCY_GROUPS + "/" + id, body);
		return getConsistencyGroup(ctx, id);
	}

	/** The snapshot is named by the prefix and the UTC time of its creation (prefix_yyyyMMdd_HHmmss). */
	@Override
	public NetappConsistencyGroupSnapshot createConsistencyGroupSnapshot(NetappProvCtx ctx, String id, String prefix, Map<String, String> options) {
		OntapRestClient client = client(ctx);
		// now() uses the local offset, but SNAPSHOT_SUFFIX renders it in UTC; the prefix "daily"
		// at 14:05:09 UTC gives a name ending in _140509.
		String name = prefix + "_" + SNAPSHOT_SUFFIX.format(OffsetDateTime.now());
		ObjectNode body = object().put("name", name);
		// The SnapMirror label is sent only when the options carry PROP_SNAPSHOT_LABEL with a
		// non-null value.
		if (options != null && options.get(NetappConsistencyGroup.PROP_SNAPSHOT_LABEL) != null) {
			body.put("snapmirror_label", options.get(NetappConsistencyGroup.PROP_SNAPSHOT_LABEL));
		}
		client.post(CONSISTENCY_GROUPS + "/" + id + "/snapshots", body);
		// The new snapshot is read back by name together with its member volume snapshots.
		List<NetappConsistencyGroupSnapshot> snapshots = groupSnapshots(client, ctx, id, name);
		if (snapshots.isEmpty()) {
			throw new NetappQueryException("Snapshot " + name + " of consistency group " + id + " is not listed after its creation", null);
		}
		return snapshots.get(0);
	}

	@Override
	public List<NetappConsistencyGroupSnapshot> getConsistencyGroupSnapshot(NetappProvCtx ctx, String id) {
		return groupSnapshots(client(ctx), ctx, id, null);
	}

	/** The group's snapshots (all or one by name), each with the snapshots of that name of the member volumes. */
	private List<NetappConsistencyGroupSnapshot> groupSnapshots(OntapRestClient client, NetappProvCtx ctx, String id, String name) {
		// A LinkedHashMap keeps the order in which the group lists its snapshots and lets member
		// snapshots be matched by name.
		Map<String, NetappConsistencyGroupSnapshot> byName = new LinkedHashMap<String, NetappConsistencyGroupSnapshot>();
		for (JsonNode record : client.records(CONSISTENCY_GROUPS + "/" + id + "/snapshots" + query("name", name, "fields", "name"))) {
			NetappConsistencyGroupSnapshot snapshot = new NetappConsistencyGroupSnapshot();
			snapshot.setName(record.path("name").asText());
			snapshot.setSnapshotName(snapshot.getName());
			snapshot.setSnapshot(new ArrayList<NetappSnapshot>());
			byName.put(snapshot.getName(), snapshot);
		}
		// One group read and one snapshot listing per member volume, each with its own volume UUID
		// lookup; a member volume that cannot be found throws.
		for (String volume : getConsistencyGroup(ctx, id).getVolumes()) {
			for (NetappSnapshot member : snapshots(client, ctx, volume, name)) {
				// Volume snapshots whose name matches no group snapshot, such as ones taken on the
				// volume alone, are dropped.
				if (byName.containsKey(member.getName())) {
					byName.get(member.getName()).getSnapshot().add(member);
				}
			}
		}
		// A group snapshot with no matching member snapshots is still returned, with an empty
		// list.
		return new ArrayList<NetappConsistencyGroupSnapshot>(byName.values());
	}

	/** Removes the snapshot of each member volume. */
	@Override
	public void deleteConsistencyGroupSnapshot(NetappProvCtx ctx, NetappConsistencyGroupSnapshot snapshot) {
		OntapRestClient client = client(ctx);
		// Each member is deleted on its own volume; a failure throws and leaves the members before
		// it already deleted.
		for (NetappSnapshot member : snapshot.getSnapshot()) {
			destroySnapshot(client, ctx, member.getVolume(), member.getName());
		}
	}
}
