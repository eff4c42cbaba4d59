/*
 * Groups recovery items (databases, OS volumes and files) by the AppHost they are restored to.
 * Each grouping method first buckets its items by a host URI read from each item. It then hands
 * that map to getByAppHost, which resolves each URI through the AppHostContext, drops URIs the
 * context does not know, and merges buckets whose URIs resolve to the same host.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContextUtil {
	
	/**
	 * URIs with no host registered in the context are dropped, so the result can have fewer
	 * entries than uriMap; lists are passed through, not copied, except where several URIs give one
	 * AppHost: their lists are merged into a new list.
	 */
	public static <Type> Map<AppHost, List<Type>> getByAppHost(AppHostContext ac, Map<String, List<Type>> uriMap){
		Map<AppHost, List<Type>> map = new HashMap<>();
		for(Map.Entry<String, List<Type>> entry : uriMap.entrySet()) {
			AppHost appHost = ac.getHost(entry.getKey()); 
			// This handles a second URI for a host already in the result. For example, URIs
			// "u1"→[d1] and "u2"→[d2] that both resolve to host H give H→[d1, d2].
			if(appHost != null && map.containsKey(appHost)) {
				// Copy before adding so the list taken from uriMap for the first URI is left
				// unchanged.
				List<Type> merged = new ArrayList<>(map.get(appHost));
				merged.addAll(entry.getValue());
				map.put(appHost, merged);
			} else if(appHost != null) map.put(appHost, entry.getValue());
		}
		return map;
	}

	public static Map<AppHost, List<Database>> getDatabasesByAppHost(AppHostContext ac, InstanceRepository ir, DatabaseRepository dr){
		Map<Instance, List<Database>> instanceDatabaseMap = AppUtil.getDatabasesByDestInstance(ir, dr);
		Map<String, List<Database>> uriMap = new HashMap<>();
		for(Map.Entry<Instance, List<Database>> entry : instanceDatabaseMap.entrySet()) {
			// Each database of an instance is filed under every URI in its preferred-host list, so
			// one database can land under several AppHosts.
			List<String> hostsInPreferredOrder = entry.getKey().getHostsInPreferredOrder();
			// Instances without a preferred-host list contribute no databases.
			if(hostsInPreferredOrder == null) continue;
			for(String appHostUri : hostsInPreferredOrder) {
				List<Database> list = uriMap.get(appHostUri);
				if (list == null) {
					list = new ArrayList<>();
					uriMap.put(appHostUri, list);
				}
				list.addAll(entry.getValue());
			}
		}
		return getByAppHost(ac, uriMap);
	}
	
	public static Map<AppHost, List<Database>> getDatabasesByAppHost(AppHostContext ac, DatabaseRepository dr){
		return getDatabasesByAppHost(ac, dr, false);
	}

	public static Map<AppHost, List<Database>> getDatabasesByAppHost(AppHostContext ac, DatabaseRepository dr, boolean isProxy){
		Map<String, List<Database>> uriMap = new HashMap<>();
		for(Database database : dr.getDatabases()) {
			String appHostUri;
			// isProxy chooses whether databases are grouped by their proxy host URI or by their
			// destination host URI.
			if(isProxy) {
				appHostUri = database.getProxyAppHostUri();
			}else {
				appHostUri = database.getDestAppHostUri();
			}
			List<Database> list = uriMap.get(appHostUri);
			if (list == null) {
				list = new ArrayList<>();
				uriMap.put(appHostUri, list);
			}
			list.add(database);
			
		}
		return getByAppHost(ac, uriMap);
	}
	
	public static Map<AppHost, List<OsVolume>> getOsVolumesByAppHost(AppHostContext ac, OsVolumeRepository vr){
		Map<String, List<OsVolume>> uriMap = new HashMap<>();
		for(OsVolume osVolume : vr.getOsVolumes()) {
		     String appHostUri = osVolume.getTargetAppHostUri();
		     List<OsVolume> list = uriMap.get(appHostUri);
		     if (list == null) {
		        list = new ArrayList<>();
		     	uriMap.put(appHostUri, list);
		     }
		     list.add(osVolume);
		}
		return getByAppHost(ac, uriMap);
	}
	
	public static Map<AppHost, List<File>> getFilesByAppHost(AppHostContext ac, FileRepository fr){
		Map<String, List<File>> uriMap = new HashMap<>();
		for(File file : fr.getFiles()) {
			// Files are grouped by the target host of their OS volume, so every file needs a
			// non-null OS volume or this throws NullPointerException.
			OsVolume osVolume = file.getOsVolume();
		     String appHostUri = osVolume.getTargetAppHostUri();
		     List<File> list = uriMap.get(appHostUri);
		     if (list == null) {
		        list = new ArrayList<>();
		     	uriMap.put(appHostUri, list);
		     }
		     list.add(file);
		}
		return getByAppHost(ac, uriMap);
	}
}
