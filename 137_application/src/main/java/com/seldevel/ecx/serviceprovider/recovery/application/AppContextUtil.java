package com.seldevel.ecx.serviceprovider.recovery.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContextUtil {
	/**
	 * Re-keys a URI-grouped map by AppHost. URIs with no host in ac are dropped, so the result can
	 * have fewer entries than uriMap. The lists are put in as they are, not copied, except where
	 * several URIs share one AppHost; those lists are merged into a new list.
	 */
	public static <Type> Map<AppHost, List<Type>> getByAppHost(AppHostContext ac, Map<String, List<Type>> uriMap) {
		Map<AppHost, List<Type>> map = new HashMap<AppHost, List<Type>>();
		for (Map.Entry<String, List<Type>> entry: uriMap.entrySet()) {
			AppHost appHost = ac.getHost(entry.getKey());
			if (appHost != null) {
				// If two URIs resolve to the same AppHost, their lists are merged into a new list.
				List<Type> existing = map.get(appHost);
				if (existing == null) {
					map.put(appHost, entry.getValue());
				} else {
					List<Type> merged = new ArrayList<Type>(existing);
					merged.addAll(entry.getValue());
					map.put(appHost, merged);
				}
			}
		}
		return map;
	}
	
	public static Map<AppHost, List<Database>> getDatabasesByAppHost(AppHostContext ac, DatabaseContext dc) {
		return getDatabasesByAppHost(ac, dc, false, false);
	}
	
	/**
	 * isProxy wins over isSource when both are true. Each database is grouped under exactly one
	 * URI.
	 */
	public static Map<AppHost, List<Database>> getDatabasesByAppHost(AppHostContext ac, DatabaseContext dc, boolean isProxy, boolean isSource) {
		Map<String, List<Database>> uriMap = new HashMap<String, List<Database>>();
		for (Database database: dc.getDatabases()) {
			String appHostUri;
			if (isProxy) {
				appHostUri = database.getProxyAppHostUri();
			} else if (isSource) {
				appHostUri = database.getSourceAppHostUri();
			} else {
				appHostUri = database.getAppHostUri();
			}
			List<Database> list = uriMap.get(appHostUri);
			if (list == null) {
				list = new ArrayList<Database>();
				uriMap.put(appHostUri, list);
			}
			list.add(database);
		}
		return getByAppHost(ac, uriMap);
	}
	
	/**
	 * Groups volumes by their target host URI. getSourceOsVolumesByAppHost uses the source URI
	 * instead.
	 */
	public static Map<AppHost, List<OsVolume>> getOsVolumesByAppHost(AppHostContext ac, OsVolumeRepository vr) {
		Map<String, List<OsVolume>> uriMap = new HashMap<String, List<OsVolume>>();
		for (OsVolume osVolume: vr.getOsVolumes()) {
			String appHostUri = osVolume.getTargetAppHostUri();
			List<OsVolume> list = uriMap.get(appHostUri);
			if (list == null) {
				list = new ArrayList<OsVolume>();
				uriMap.put(appHostUri, list);
			}
			list.add(osVolume);
		}
		return getByAppHost(ac, uriMap);
	}
	
	public static Map<AppHost, List<OsVolume>> getSourceOsVolumesByAppHost(AppHostContext ac, OsVolumeRepository vr) {
		Map<String, List<OsVolume>> uriMap = new HashMap<String, List<OsVolume>>();
		for (OsVolume osVolume: vr.getOsVolumes()) {
			String appHostUri = osVolume.getSourceAppHostUri();
			List<OsVolume> list = uriMap.get(appHostUri);
			if (list == null) {
				list = new ArrayList<OsVolume>();
				uriMap.put(appHostUri, list);
			}
			list.add(osVolume);
		}
		return getByAppHost(ac, uriMap);
	}
}
