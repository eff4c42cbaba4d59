/*
 * Static helpers for application recovery jobs, with constants as the only fields and no shared
 * mutable state. They read job identity from the session repository and turn guest fields from
 * node info into session parameters. They group databases by destination instance and resolve
 * those ids through the instance repository, and they build live and database group URLs. They
 * also collect mount points of volumes to mount on hosts that carry cleanup metadata, reading
 * hosts and volumes from the job session context.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.JobSession;
import com.seldevel.ecx.serviceprovider.recovery.common.JobSessionRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUtil {
	public static final String API_APPLICATION = "/api/application/";
	public static final String API_DATABASEGROUP = "/databasegroup/";

	/**
	 * The session start time is passed on as its decimal string form, and the job id and policy
	 * name are taken from the same session.
	 */
	public static CalObjects.JobInfo getJobInfo(JobSessionRepository jsr) {
		JobSession session = jsr.getJobSession();
		long startTime = session.getSessionStartTime();
		return new CalObjects.JobInfo(session.getJobId(), session.getPolicyName(),
				Long.toString(startTime));
	}

	public static String getJobSessionId(JobSessionRepository jsr) {
		JobSession session = jsr.getJobSession();
		return String.valueOf(session.getSessionId());
	}

	/**
	 * Returns null, not an empty list, when no element has a non-null app type. Duplicate types
	 * collapse through the set, so the list order is not defined.
	 */
	public static List<String> getLimitApps(
			Collection<? extends HasAppType> hasAppTypes) {
		List<String> limitApps = null;

		Set<String> appTypes = new HashSet<String>();
		for (HasAppType hasAppType : hasAppTypes) {
			if (hasAppType.getAppType() != null) {
				appTypes.add(hasAppType.getAppType());
			}
		}

		if (appTypes.isEmpty() == false) {
			limitApps = new ArrayList<String>(appTypes.size());
			limitApps.addAll(appTypes);
		}

		return limitApps;
	}

	/**
	 * Renames node info keys to session parameter keys, such as GUESTUSER to GUEST_USER. Keys
	 * missing from nodeInfo are still put, with a null value; only GUEST_USERTYPE gets the default
	 * "APPS".
	 */
	public static Map<String, String> sessionParamsFromNodeInfo(VM vm,
			Map<String, String> nodeInfo) {
		Map<String, String> params = new HashMap<String, String>();

		if (nodeInfo.get("GUEST_USERTYPE") != null) {
			params.put("GUEST_USERTYPE", nodeInfo.get("GUEST_USERTYPE"));
		} else {
			params.put("GUEST_USERTYPE", "APPS");
		}

		params.put("GUEST_USER", nodeInfo.get("GUESTUSER"));

		params.put("GUEST_PASSWORD", nodeInfo.get("GUESTPASSWD"));

		params.put("GUEST_PRV_KEY", nodeInfo.get("GUESTPRVKEY"));

		params.put("GUEST_APPLICATION", nodeInfo.get("GUEST_APPLICATION"));

		params.put("GUEST_PORT_NUMBER", nodeInfo.get("GUESTPORT"));

		params.put("GUEST_PUB_KEY", nodeInfo.get("GUEST_PUB_KEY"));

		params.put("GUEST_PUB_KEY_FINGERPRINT",
				nodeInfo.get("GUEST_PUB_KEY_FINGERPRINT"));

		params.put("GUEST_PUB_KEY_TYPE", nodeInfo.get("GUEST_PUB_KEY_TYPE"));

		params.put("GUEST_HOST", nodeInfo.get("GUESTHOST"));

		return params;
	}

	public static Map<Instance, List<Database>> getDatabasesByDestInstance(
			InstanceRepository ir, DatabaseRepository dr) {

		// Databases are grouped by destination instance id, and a null id becomes a group of its
		// own under the null key.
		Map<String, List<Database>> idMap = new HashMap<String, List<Database>>();

		for (Database database : dr.getDatabases()) {
			String instanceId = database.getDestInstanceId();

			List<Database> list = idMap.get(instanceId);
			if (list == null) {
				list = new ArrayList<Database>();
				idMap.put(instanceId, list);
			}

			list.add(database);
		}

		return AppUtil.getByInstance(ir, idMap);
	}

	/**
	 * Ids that the repository cannot resolve are dropped with their lists. Each resolved instance
	 * maps to the same list object taken from idMap.
	 */
	public static <Type> Map<Instance, List<Type>> getByInstance(
			InstanceRepository ir, Map<String, List<Type>> idMap) {
		Map<Instance, List<Type>> map = new HashMap<Instance, List<Type>>();

		for (Map.Entry<String, List<Type>> entry : idMap.entrySet()) {
			Instance instance = ir.getInstance(entry.getKey());
			if (instance != null) {
				map.put(instance, entry.getValue());
			}
		}

		return map;
	}

	/**
	 * instanceId must not be null, or equals throws; databases whose destination id is null never
	 * match.
	 */
	public static List<Database> getDatabasesByDestInstance(String instanceId,
			DatabaseRepository dr) {
		List<Database> list = new ArrayList<Database>();

		for (Database database : dr.getDatabases()) {
			String dbInstanceId = database.getDestInstanceId();

			if (instanceId.equals(dbInstanceId)) {
				list.add(database);
			}
		}

		return list;
	}

	public static String versionToLiveUrl(String versionUrl, String versionId,
			String appType) {
		// versionId must contain at least one dot, or ids[1] throws. For example, "12.34" gives
		// ids ["12", "34"].
		String[] ids = versionId.split("\\.");

		int i = versionUrl.toLowerCase().indexOf(API_APPLICATION);
		String liveUrl = versionUrl.substring(0, i + API_APPLICATION.length())
				+ appType + "/" + ids[0] + "/" + ids[1];

		return liveUrl;
	}

	public static String createDatabaseGroupUrl(Catalog.Database catalogDatabase) {
		// Without a database group key there is no group to address, so null is returned.
		if (catalogDatabase == null || catalogDatabase.getDatabaseGroupPk() == null) {
			return null;
		}

		String url = Util.newUrl(catalogDatabase.getLinks().getSelf(),
				API_APPLICATION + catalogDatabase.getType() + API_DATABASEGROUP
						+ catalogDatabase.getDatabaseGroupPk());

		return url;
	}

	public static List<String> getUris(
			Collection<? extends HypervisorJobContext.Source> sources) {
		List<String> uris = new ArrayList<String>();

		// A null collection yields an empty list rather than null.
		if (sources == null) {
			return uris;
		}
		for (HypervisorJobContext.Source source : sources) {
			uris.add(source.getUri());
		}

		return uris;
	}

	public static List<String> getDatabaseNames(Collection<Database> databases) {
		List<String> names = new ArrayList<String>();

		for (Database database : databases) {
			names.add(database.getNameOrNewName());
		}

		return names;
	}

	/**
	 * Keeps the order of the host's instance ids and skips ids that do not resolve to an instance.
	 */
	public static Collection<Instance> getInstancesForHost(InstanceRepository ir,
			AppHost host) {

		Collection<Instance> instances = new ArrayList<Instance>();

		for (String instanceId : host.getInstanceIds()) {
			Instance instance = ir.getInstance(instanceId);
			if (instance != null) {
				instances.add(instance);
			}
		}

		return instances;
	}

	public static List<String> getAppServerNames(JobsessionContext jc) {

		List<String> names = new ArrayList<String>();

		for (AppHost host : AppHostContext.get(jc).getHosts()) {

			// A host is named when it has cleanup metadata. A host without it is named only when
			// the policy snapshot exists and its subtype is exactly "file".
			if (host.getCleanupMetadata() != null) {
				names.add(host.getName());
			} else if (host.getCleanupMetadata() == null
					&& jc.getPolicySnapshot() != null) {
				if (jc.getPolicySnapshot().getSubType() != null) {
					if (jc.getPolicySnapshot().getSubType().equals("file")) {
						names.add(host.getName());
					}
				}
			} else if (host.getCleanupMetadata() == null) {
			}
		}

		return names;
	}

	public static Collection<OsVolume> getMountedOsVolumes(JobsessionContext jc) {

		Collection<OsVolume> mounted = new ArrayList<OsVolume>();

		Map<AppHost, List<OsVolume>> map = AppContextUtil
				.getOsVolumesByAppHost(
						AppHostContext.get(jc),
						OsVolumeRepositoryFactory.get(jc));

		for (Map.Entry<AppHost, List<OsVolume>> entry : map.entrySet()) {
			// only hosts with cleanup metadata have mounted volumes
			if (entry.getKey().getCleanupMetadata() == null) {
				continue;
			}

			for (OsVolume osVolume : entry.getValue()) {

				// Only volumes flagged for mounting that also have new mount points count as
				// mounted.
				if (osVolume.isMountNeeded() && osVolume.getNewMountPoints() != null) {

					mounted.add(osVolume);
				}
			}
		}

		return mounted;
	}

	public static List<String> getMountPoints(JobsessionContext jc) {
		Collection<OsVolume> mounted = getMountedOsVolumes(jc);

		// A set merges mount points shared by several volumes, so the returned list has no
		// duplicates and no fixed order.
		Set<String> mountPoints = new HashSet<String>();
		for (OsVolume osVolume : mounted) {
			mountPoints.addAll(osVolume.getNewMountPoints());
		}

		return new ArrayList<String>(mountPoints);
	}

	public static Map<AppHost, List<String>> getMountPointsByAppHost(
			JobsessionContext jc) {

		Map<AppHost, List<String>> mountPointsByAppHost = new HashMap<AppHost, List<String>>();

		OsVolumeRepository vr = OsVolumeRepositoryFactory.get(jc);

		// uri -> OsVolume
		Map<String, OsVolume> volMap = new HashMap<String, OsVolume>();
		// Volumes are indexed by URI so each host's mounted URIs can be looked up; if two volumes
		// share a URI, the later one wins.
		for (OsVolume vol : vr.getOsVolumes()) {
			volMap.put(vol.getUri(), vol);
		}

		// loop over hosts

		Collection<AppHost> hosts = AppHostContext.get(jc).getHosts();
		for (AppHost host : hosts) {

			// skip hosts without cleanup metadata
			if (host.getCleanupMetadata() == null) {
				continue;
			}

			// mounted volume uris
			Set<String> mountedUris = host.getMountedOsVolumeUris();
			// Hosts with no mounted URIs get no entry in the result.
			if (mountedUris == null) {
				continue;
			}

			// find the mounted volumes
			Set<String> mountPoints = new HashSet<String>();
			for (String mountedUri : mountedUris) {
				OsVolume vol = volMap.get(mountedUri);

				// URIs with no matching volume in the repository are skipped.
				if (vol == null) {
					continue;
				}

				if (vol.isMountNeeded() && vol.getNewMountPoints() != null) {

					mountPoints.addAll(vol.getNewMountPoints());

				}
			}

			// A host whose URIs match no mountable volume still gets an entry, holding an empty
			// list.
			mountPointsByAppHost.put(host,
					new ArrayList<String>(mountPoints));

		}

		return mountPointsByAppHost;
	}
}
