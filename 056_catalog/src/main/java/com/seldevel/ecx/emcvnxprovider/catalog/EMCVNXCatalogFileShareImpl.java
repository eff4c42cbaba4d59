/*
 * Reads file-system records from the catalog service through the autowired REST client and turns
 * each returned wrapper into an EMCVNXFileSystem that carries the wrapper's primary key and parent
 * primary key. Listing goes through getFileSystemsWrapper, which builds one filter array from the
 * caller's filters, the node, the version and the successful-only conditions, then drops entries
 * with a repeated key. Single and version lookups go through getObject and getObjectVersion and
 * throw EMCVNXFileSystemNotFoundException when nothing matches. getFileSystemsAssociated resolves
 * association arguments either per catalog session, caching each session's list in a map, or by a
 * direct id lookup.
 */
package com.seldevel.ecx.emcvnxprovider.catalog;

import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogAttribute;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogFileSystemVersionsWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogFileSystemWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogFileSystemsWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogObjectWrapper;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXFileSystemNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAssociatedArgs;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXCatalogFileShareImpl {

	@Autowired
	private EMCVNXCatalogRestClient catalogRestClient;

	@Autowired
	private EMCVNXCatalogVersionCopyImpl emcvnxCatalogVersionCopyImpl;

	/**
	 * Catalog attribute naming the object type that every query in this class targets.
	 */
	private static final EMCVNXCatalogAttribute fileSystem_attribute = new EMCVNXCatalogAttribute("emcvnxfilesystem");

	/**
	 * Returns an empty list rather than null when the catalog gives nothing. It passes no version
	 * and successfulOnly true, so results are limited to records with a recovery point and each
	 * primary key appears once.
	 */
	public List<EMCVNXFileSystem> getFileSystems(String sessionId, String nodeId, List<FilterWithOp> filters) {
		List<EMCVNXFileSystem> fileSystemList = new ArrayList<>();
		EMCVNXCatalogFileSystemsWrapper fileSystemsWrapper = getFileSystemsWrapper(sessionId, nodeId, null, true,
				filters);
		if (fileSystemsWrapper != null && fileSystemsWrapper.getChildren() != null) {
			for (EMCVNXCatalogObjectWrapper<EMCVNXFileSystem> fileSystemWrapper : fileSystemsWrapper.getChildren()) {
				EMCVNXFileSystem fileSystem = fileSystemWrapper.getProperties().getItem();
				// The keys live on the wrapper, not the item, so they are copied onto the item
				// before it leaves this class; the same copying is done wherever items are
				// unwrapped below.
				fileSystem.setPrimaryKey(fileSystemWrapper.getProperties().getPk());
				fileSystem.setParentPrimaryKey(fileSystemWrapper.getProperties().getParentPk());
				fileSystemList.add(fileSystem);
			}
		}
		return fileSystemList;
	}

	/**
	 * A missing wrapper, missing properties or missing item all end in the not-found exception, so
	 * callers never receive null.
	 */
	public EMCVNXFileSystem getFileSystem(String sessionId, String fsId) {
		EMCVNXCatalogFileSystemWrapper fileSystemWrapper = catalogRestClient.getObject(sessionId, fileSystem_attribute,
				fsId, EMCVNXCatalogFileSystemWrapper.class);
		if (fileSystemWrapper != null && fileSystemWrapper.getProperties() != null
				&& fileSystemWrapper.getProperties().getItem() != null) {
			EMCVNXFileSystem fileSystem = fileSystemWrapper.getProperties().getItem();
			fileSystem.setPrimaryKey(fileSystemWrapper.getProperties().getPk());
			fileSystem.setParentPrimaryKey(fileSystemWrapper.getProperties().getParentPk());
			return fileSystem;
		} else {
			throw new EMCVNXFileSystemNotFoundException();
		}
	}

	/**
	 * Unlike getFileSystems, filtering here happens on this side: each version must pass the
	 * version-copy component's site check for the given provider node ids and must also hold a
	 * recovery point.
	 */
	public List<EMCVNXFileSystem> getFileSystemVersions(String sessionId, List<String> providerNodeIds, String fsId) {
		List<EMCVNXFileSystem> fileSystemList = new ArrayList<>();
		EMCVNXCatalogFileSystemVersionsWrapper fileSystemVersionsWrapper = getFileSystemVersionsWrapper(sessionId,
				fsId);
		if (fileSystemVersionsWrapper != null && fileSystemVersionsWrapper.getContents() != null) {
			for (EMCVNXCatalogObjectWrapper<EMCVNXFileSystem> fileSystemWrapper : fileSystemVersionsWrapper
					.getContents()) {
				EMCVNXFileSystem fileSystem = fileSystemWrapper.getProperties().getItem();
				if (emcvnxCatalogVersionCopyImpl.isFileSystemVersionInSite(sessionId, providerNodeIds, fileSystem)) {
					// Need to disregard non successful versions
					if (fileSystem.getProtectionInfo() != null && fileSystem.getProtectionInfo().getRecoveryPoint() != null) {
						fileSystem.setPrimaryKey(fileSystemWrapper.getProperties().getPk());
						fileSystem.setParentPrimaryKey(fileSystemWrapper.getProperties().getParentPk());
						fileSystemList.add(fileSystem);
					}
				}
			}
		}
		return fileSystemList;
	}

	/**
	 * versionId must be non-null because equalsIgnoreCase is called on it. It is compared with the
	 * item's numeric session id as text, so "42" matches session id 42L. The first match is
	 * returned, and both an empty result and no match end in the not-found exception.
	 */
	public EMCVNXFileSystem getFileSystemVersion(String sessionId, String fsId, String versionId) {
		EMCVNXCatalogFileSystemVersionsWrapper fileSystemVersionsWrapper = getFileSystemVersionsWrapper(sessionId,
				fsId);
		if (fileSystemVersionsWrapper != null && fileSystemVersionsWrapper.getContents() != null) {
			for (EMCVNXCatalogObjectWrapper<EMCVNXFileSystem> fileSystemWrapper : fileSystemVersionsWrapper
					.getContents()) {
				Long fileSystemVersionId = fileSystemWrapper.getProperties().getItem()
						.getSessionId();
				// Entries whose session id is null are skipped instead of being turned into text.
				if (fileSystemVersionId != null && versionId.equalsIgnoreCase(fileSystemVersionId.toString())) {
					EMCVNXFileSystem fileSystem = fileSystemWrapper.getProperties().getItem();
					fileSystem.setPrimaryKey(fileSystemWrapper.getProperties().getPk());
					fileSystem.setParentPrimaryKey(fileSystemWrapper.getProperties().getParentPk());
					return fileSystem;
				}
			}
			throw new EMCVNXFileSystemNotFoundException();
		} else {
			throw new EMCVNXFileSystemNotFoundException();
		}
	}

	private EMCVNXCatalogFileSystemsWrapper getFileSystemsWrapper(String sessionId, String nodeId, String versionId,
			boolean successfulOnly, List<FilterWithOp> filters) {
		// The caller's filters are copied into a new list, so the added conditions never change
		// the list that was passed in.
		List<FilterWithOp> filterWithOps = new ArrayList<>();
		if (filters != null) {
			filterWithOps.addAll(filters);
		}
		if (nodeId != null) {
			filterWithOps.add(new FilterWithOp("providerNodeId", "=", nodeId));
		}
		if (versionId != null) {
			filterWithOps.add(new FilterWithOp("sessionId", "=", versionId));
		}
		if (successfulOnly) {
			// These two EXISTS conditions ask the server for the same recovery-point test that
			// getFileSystemVersions applies on its own side.
			filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
			filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		}
		EMCVNXCatalogFileSystemsWrapper fileSystemsWrapper = catalogRestClient.getObjectsWithFilter(sessionId,
				fileSystem_attribute, filterWithOps.toArray(new FilterWithOp[0]),
				EMCVNXCatalogFileSystemsWrapper.class);
		// Keeps the first wrapper for each primary key and preserves order, so keys A, B, A become
		// A, B. This is done only when successfulOnly is set.
		if (successfulOnly && fileSystemsWrapper != null && fileSystemsWrapper.getChildren() != null) {
			// removing the duplicates
			Set<String> pkSet = new HashSet<>();
			List<EMCVNXCatalogObjectWrapper<EMCVNXFileSystem>> uniqueChildren = new ArrayList<>();
			for (EMCVNXCatalogObjectWrapper<EMCVNXFileSystem> fileSystemWrapper : fileSystemsWrapper.getChildren()) {
				String pk = fileSystemWrapper.getProperties().getPk();
				if (!pkSet.contains(pk)) {
					uniqueChildren.add(fileSystemWrapper);
					pkSet.add(pk);
				}
			}
			fileSystemsWrapper.setChildren(uniqueChildren);
		}
		return fileSystemsWrapper;
	}

	private EMCVNXCatalogFileSystemVersionsWrapper getFileSystemVersionsWrapper(String sessionId, String fsId) {
		return catalogRestClient.getObjectVersion(sessionId, fileSystem_attribute, fsId,
				EMCVNXCatalogFileSystemVersionsWrapper.class);
	}

	/**
	 * Works in two passes over args: the first handles arguments that carry a session id, and the
	 * second handles those that do not. Results from the first pass come before the second pass's
	 * results.
	 */
	public List<EMCVNXFileSystem> getFileSystemsAssociated(String clientSessionId, EMCVNXAssociatedArgs[] args) {
		List<EMCVNXFileSystem> rFileSystems = new ArrayList<>();
		Map<String, List<EMCVNXFileSystem>> map = new HashMap<>();
		for (EMCVNXAssociatedArgs arg : args) {
			if (arg.getSessionId() != null) {
				List<EMCVNXFileSystem> aFileSystems = null;
				String sessionId = null;
				// Session "0" stands for the latest version: the latest version id of the
				// argument's id is looked up under an attribute built from the argument's type.
				// Only the first returned id is used, and the argument is skipped when none come
				// back.
				if (arg.getSessionId().equals("0")) {
					String[] ids = catalogRestClient.getLatestVersionIds(clientSessionId,
							new EMCVNXCatalogAttribute(arg.getType().toString()), new String[] { arg.getId() });
					if (ids == null || ids.length == 0) {
						continue;
					}
					sessionId = ids[0];
				} else {
					sessionId = arg.getSessionId();
				}
				// Request by session
				if (map.containsKey(sessionId)) {
					aFileSystems = map.get(sessionId);
				} else {
					aFileSystems = getFileSystemsBySession(clientSessionId, sessionId);
					map.put(sessionId, aFileSystems);
				}
				Iterator<EMCVNXFileSystem> iter = aFileSystems.iterator();
				while (iter.hasNext()) {
					EMCVNXFileSystem fileSystem = iter.next();
					if (checkAssoc(fileSystem, arg.getType(), arg.getId())) {
						rFileSystems.add(fileSystem);
						// Matched items are removed from the cached list, so a later argument with
						// the same session and id cannot add the same object again.
						iter.remove();
					}
				}
			}
		}
		// Ids from arguments without a session are gathered in a set, so a repeated id is queried
		// only once.
		Set<String> fileSystemIds = new HashSet<>();
		for (EMCVNXAssociatedArgs arg : args) {
			if (arg.getSessionId() == null) {
				Set<String> aFileSystemIds = getFileSystemIds(clientSessionId, arg.getType(), arg.getId());
				fileSystemIds.addAll(aFileSystemIds);
			}
		}
		// The lookup by ids is made only when at least one id was gathered.
		if (fileSystemIds.size() > 0) {
			List<EMCVNXFileSystem> fileSystemsAllVersions = queryFileSystemsAllVersions(clientSessionId,
					fileSystemIds.toArray(new String[0]));
			rFileSystems.addAll(fileSystemsAllVersions);
		}
		return rFileSystems;
	}

	/**
	 * Fetches records directly by id. Unlike the session queries, it adds no recovery-point
	 * filter.
	 */
	private List<EMCVNXFileSystem> queryFileSystemsAllVersions(String clientSessionId, String[] fsIds) {
		List<EMCVNXFileSystem> fileSystemList = new ArrayList<>();
		EMCVNXCatalogFileSystemsWrapper fileSystemsWrapper = catalogRestClient.getObjectsByIds(clientSessionId,
				fileSystem_attribute, fsIds, EMCVNXCatalogFileSystemsWrapper.class);
		if (fileSystemsWrapper != null && fileSystemsWrapper.getChildren() != null) {
			for (EMCVNXCatalogObjectWrapper<EMCVNXFileSystem> fileSystemWrapper : fileSystemsWrapper.getChildren()) {
				EMCVNXFileSystem fileSystem = fileSystemWrapper.getProperties().getItem();
				fileSystem.setPrimaryKey(fileSystemWrapper.getProperties().getPk());
				fileSystem.setParentPrimaryKey(fileSystemWrapper.getProperties().getParentPk());
				fileSystemList.add(fileSystem);
			}
		}
		return fileSystemList;
	}

	/**
	 * Only the FILESYSTEM type can match, by comparing the id with the item's primary key while
	 * ignoring case; every other type returns false.
	 */
	private boolean checkAssoc(EMCVNXFileSystem fileSystem, EMCVNXAssociatedArgs.Type assocType, String id) {
		switch (assocType) {
		case FILESYSTEM:
			if (id.equalsIgnoreCase(fileSystem.getPrimaryKey())) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Only a FILESYSTEM argument contributes its own id; other types yield an empty set and so add
	 * nothing to the second pass.
	 */
	private Set<String> getFileSystemIds(String clientSessionId, EMCVNXAssociatedArgs.Type assocType, String id) {
		Set<String> fileSystemIds = new HashSet<>();
		switch (assocType) {
		case FILESYSTEM:
			fileSystemIds.add(id);
			break;
		default:
			break;
		}
		return fileSystemIds;
	}

	/**
	 * A null sessionId switches the filter to sessionId > "0" instead of an exact match. The
	 * recovery-point conditions are added in both cases, so only successful versions come back.
	 */
	private List<EMCVNXFileSystem> getFileSystemsBySession(String clientSessionId, String sessionId) {
		List<EMCVNXFileSystem> fileSystemList = new ArrayList<>();
		List<FilterWithOp> filterWithOps = new ArrayList<>();
		if (sessionId != null) {
			filterWithOps.add(new FilterWithOp("sessionId", "=", sessionId));
		} else {
			filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
		}
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
		filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		EMCVNXCatalogFileSystemsWrapper fileSystemsWrapper = catalogRestClient.getObjectsWithFilter(clientSessionId,
				fileSystem_attribute, filterWithOps.toArray(new FilterWithOp[0]),
				EMCVNXCatalogFileSystemsWrapper.class);
		if (fileSystemsWrapper != null && fileSystemsWrapper.getChildren() != null) {
			for (EMCVNXCatalogObjectWrapper<EMCVNXFileSystem> fileSystemWrapper : fileSystemsWrapper.getChildren()) {
				EMCVNXFileSystem fileSystem = fileSystemWrapper.getProperties().getItem();
				fileSystem.setPrimaryKey(fileSystemWrapper.getProperties().getPk());
				fileSystem.setParentPrimaryKey(fileSystemWrapper.getProperties().getParentPk());
				fileSystemList.add(fileSystem);
			}
		}
		return fileSystemList;
	}

}
