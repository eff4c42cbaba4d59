package com.syncsort.dp.xsb.serviceprovider.protection.common.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

/**
 * Base of the resolvers that turn the objects selected (and excluded) in an SLA association into
 * the catalog objects a protection job works on. Selections are metadata paths
 * ("MS:1/DC:2/VM:3"); a selected path selects what lies below it unless a deeper path is
 * excluded (the path tree). Each resolved object is attached to the node of the selection that
 * brought it in, so a selection that brought in nothing can be reported.
 */
public abstract class ResourceResolver {

	private static final int MAX_OBJECTS = 32 * 1024;

	private final Long storageProfileId;

	/** The selected and excluded paths. */
	protected final SuffixTree suffixTree = new SuffixTree();

	/** Per selection path, the resolved objects it brought in, by their metadata path. */
	private final Map<String, Map<String, DTOProviderBase>> nodes = new HashMap<String, Map<String, DTOProviderBase>>();

	protected ResourceResolver(Long storageProfileId) {
		this.storageProfileId = storageProfileId;
	}

	public Long getStorageProfileId() {
		return storageProfileId;
	}

	public abstract void initFailedResources();

	public abstract void initSelectedResources();

	public abstract void initExcludedResources();

	/** Takes in one selected (or excluded) object of the association. */
	public void addMetadataPath(AssociatedProfile profile, boolean exclusion) {
		addMetadataPathToSuffixTree(profile.getMetadataPath(), exclusion);
	}

	protected void addMetadataPathToSuffixTree(String metadataPath, boolean exclusion) {
		if (metadataPath != null) {
			suffixTree.insert(Collections.singleton(metadataPath), exclusion);
		}
	}

	/** Attaches the object to its own node (the object was selected itself). */
	protected void addToNode(DTOProviderBase dto) {
		addToNode(dto, dto.getMetadataPath());
	}

	/** Attaches the object to the node of the selection path that brought it in. */
	protected void addToNode(DTOProviderBase dto, String selectionPath) {
		if (dto == null || selectionPath == null) {
			return;
		}
		synchronized (nodes) {
			nodes.computeIfAbsent(selectionPath, k -> new LinkedHashMap<String, DTOProviderBase>())
					.put(dto.getMetadataPath(), dto);
		}
	}

	/** Attaches the object to the node of the deepest selected path above (or at) its own path. */
	protected void addToParent(DTOProviderBase dto) {
		String parent = suffixTree.getSelectedAncestor(dto.getMetadataPath());
		if (parent != null) {
			addToNode(dto, parent);
		}
	}

	/**
	 * The objects attached to a selection: the node of that path, or, for a key that is only the
	 * last element of paths ("DB:7"), the nodes of the paths ending with it. Null when there are none.
	 */
	protected Map<String, ? extends DTOProviderBase> getFromNode(String key) {
		synchronized (nodes) {
			Map<String, DTOProviderBase> node = nodes.get(key);
			if (node != null) {
				return node;
			}
			Map<String, DTOProviderBase> found = null;
			for (Map.Entry<String, Map<String, DTOProviderBase>> e : nodes.entrySet()) {
				if (key != null && e.getKey().endsWith("/" + key)) {
					if (found == null) {
						found = new LinkedHashMap<String, DTOProviderBase>();
					}
					found.putAll(e.getValue());
				}
			}
			return found;
		}
	}

	/** The catalog objects of the class whose field matches the values with the operator (e.g. IN). */
	protected <T extends DTOProviderBase> List<T> getDTOObjectsFromFieldValues(Collection<String> values, Class<T> clazz,
			DTOCatalogProvider provider, String op, String field) {
		if (values == null || values.isEmpty() || clazz == null) {
			return new ArrayList<T>();
		}
		List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec(field, op, new ArrayList<String>(values));
		List<T> result = provider.query(newInstance(clazz), ApiFilterUtils.getFilterString(filter), null, 0, MAX_OBJECTS,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		return result == null ? new ArrayList<T>() : result;
	}

	/**
	 * The catalog objects of the class at the metadata paths: with "IN" the objects at exactly those
	 * paths, with "REGEX" also every object below them.
	 */
	protected <T extends DTOProviderBase> List<T> getDTOObjectsFromMetadataPaths(Collection<String> paths, Class<T> clazz,
			DTOCatalogProvider provider, String op) {
		Collection<String> values = paths;
		if ("REGEX".equalsIgnoreCase(op) && paths != null) {
			values = paths.stream().map(p -> "^" + Pattern.quote(p) + (p.endsWith("/") ? "" : "(/|$)"))
					.collect(Collectors.toList());
		}
		return getDTOObjectsFromFieldValues(values, clazz, provider, op, "metadataPath");
	}

	protected <T extends DTOProviderBase> List<T> getDTOObjectsFromPks(Collection<String> pks, Class<T> clazz,
			DTOCatalogProvider provider, String op) {
		return getDTOObjectsFromFieldValues(pks, clazz, provider, op, "pk");
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
		}
	}

	/**
	 * The selected and excluded metadata paths. A path is excluded when the deepest inserted path
	 * at or above it is an exclusion.
	 */
	public static class SuffixTree {

		private final Map<String, Boolean> paths = new HashMap<String, Boolean>();

		public synchronized void insert(Collection<String> metadataPaths, boolean exclusion) {
			for (String path : metadataPaths) {
				if (path != null) {
					paths.put(trim(path), exclusion);
				}
			}
		}

		public synchronized boolean isExcluded(String metadataPath) {
			Boolean flag = deepest(metadataPath, null);
			return flag != null && flag;
		}

		/** The deepest selected (not excluded) path at or above the path, or null. */
		synchronized String getSelectedAncestor(String metadataPath) {
			if (metadataPath == null) {
				return null;
			}
			String path = trim(metadataPath);
			while (path != null) {
				if (Boolean.FALSE.equals(paths.get(path))) {
					return path;
				}
				path = parentOf(path);
			}
			return null;
		}

		private Boolean deepest(String metadataPath, Boolean none) {
			if (metadataPath == null) {
				return none;
			}
			String path = trim(metadataPath);
			while (path != null) {
				Boolean flag = paths.get(path);
				if (flag != null) {
					return flag;
				}
				path = parentOf(path);
			}
			return none;
		}

		private static String parentOf(String path) {
			int i = path.lastIndexOf('/');
			return i > 0 ? path.substring(0, i) : null;
		}

		private static String trim(String path) {
			return path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		}
	}
}
