/*
 * Builds the effective option set for one hypervisor object by collecting options from several
 * sources and handing them to an OptionsResolver. The defaults come first: the hypervisor type's
 * defaults from the repository, plus a guest working folder chosen by the object's OS. Inherited
 * options are added in a fixed order: volume options for some resource types, options of paths
 * related to each node of the metadata path, host options, and the repository's parent options.
 * The node's own options are added last. Every lookup goes through the injected repository, and
 * the indirectObjects map, keyed by object id or key, links each object to its related paths and
 * its own path.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.association;

import com.seldevel.ecx.resource.association.AssociableResourceInfo;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.seldevel.ecx.resource.association.option.collision.OptionsResolver;
import com.seldevel.ecx.resource.association.option.collision.ResolvedOptions;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.syncsort.dp.xsb.commons.type.LinkedMetadataPaths;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Resolve associated options for a Hypervisor resources (VM, VHD and Volumes).
 */
public class HypervisorAssociatedOptionsResolver {
	/**
	 * Option name under which the OS-specific guest working folder is put into the defaults.
	 */
	private static final String GUEST_TOOLS_WORKING_DIRECTORY_OPTIONS_KEY = "guestToolsWorkingDir";
	/**
	 * Preference keys whose stored default value supplies that folder, one for each OS.
	 */
	private static final String WORKING_FOLDER_LINUX_PREF_KEY = "pref.general.deploy.guestworkingfolder.linux";
	private static final String WORKING_FOLDER_WINDOWS_PREF_KEY = "pref.general.deploy.guestworkingfolder.windows";
	/**
	 * Resource types, taken from the metadata path, for which the object's volumes are searched
	 * for inheritable options.
	 */
	private static final List<String> VOLUME_CHECK_TYPES = Arrays.asList(
			"CLUST",
			"HOST",
			"VM",
			"VDSK");
	/**
	 * Data source for every option and preference lookup; it is given once and never replaced.
	 */
	private final HypervisorAssociationRepository repository;
	
	public HypervisorAssociatedOptionsResolver(final HypervisorAssociationRepository callback) {
		repository = callback;
	}
	
	/**
	 * Resolve options for the dto object. 
	 * Resolve options associated with the dto metadata. 
	 * In addition, resolve inheritable options (from related objects).
	 * Inherited options can be overridden by options closest to the metadata. 
	 * Default options for the hypervisor type can be overridden by inherited options and options closest to the metadata. 
	 * 
	 * @param dto data transform object to find options for. 
	 * @param indirectObjects map containing related metadata paths. 
	 * @param serverUrl resolve options only associated with the management server.
	 * @return resolved options.
	 */
	public ResolvedOptions resolveOptions(final HypervisorObjectDTO dto, final Map<String, LinkedMetadataPaths> indirectObjects, 
			final URL serverUrl) {
		final String metadataPath = dto.getMetadataPath();
		// The resource type is derived from the path, not from the DTO, so the volume check and
		// the final resolve both follow the path.
		final String resourceType = ResourceAssociationUtil.getResourceType(metadataPath);
		final OptionsResolver resolver = OptionsResolver.withDefaults(defaultOptionsForDto(dto));
		// Looked up here, but these options are added after the volume options, so the order of
		// additions is volume, related, host, parent.
		final List<AssociatedOption> relatedOptions = findRelatedOptions(metadataPath, indirectObjects, serverUrl);
		if (VOLUME_CHECK_TYPES.contains(resourceType)) {
			resolver.addInheritedOptions(findVolumeOptions(dto, indirectObjects, serverUrl));
		}
		resolver.addInheritedOptions(relatedOptions);
		resolver.addInheritedOptions(findHostOptions(dto, indirectObjects, serverUrl));
		resolver.addInheritedOptions(findTemplateAndVmsOptions(metadataPath, serverUrl));
		// Only the node's own options go in through addOptions; all other sources go in as
		// inherited options.
		resolver.addOptions(findNodeOptions(metadataPath, serverUrl));
		return resolver.resolve(resourceType, dto.getName(), metadataPath);
	}
	
	private List<AssociatedOption> findTemplateAndVmsOptions(final String metadataPath, final URL serverUrl) {
		return toList(repository.findParentOptions(metadataPath, serverUrl));
	}
	
	/**
	 * Turns a missing result into a new empty list, so callers can addAll without null checks.
	 */
	private static List<AssociatedOption> toList(final AssociatedOptions options) {
		return options == null ? new ArrayList<>() : options.findAll();
	}

	/**
	 * Returns an empty list when the DTO has no host key; the base DTO always returns null for it.
	 */
	private List<AssociatedOption> findHostOptions(final HypervisorObjectDTO dto, 
			final Map<String, LinkedMetadataPaths> indirectObjects, final URL serverUrl) {
		final String hostId = dto.getHypervisorHostKey();
		final List<AssociatedOption> options = new ArrayList<>();
		if (hostId != null) {
			// An unknown host key maps to an empty LinkedMetadataPaths instead of failing.
			final LinkedMetadataPaths hostRelatedPaths = indirectObjects.getOrDefault(hostId, new LinkedMetadataPaths());
			for(final String hostRelatedPath : hostRelatedPaths.getRelatedPaths()) {
				options.addAll(toList(findAssociatedOptions(hostRelatedPath, serverUrl)));
			}
			// The host's own path is queried after its related paths, so its options come later in
			// the list.
			if (hostRelatedPaths.getSelfPath() != null) {
				options.addAll(toList(findAssociatedOptions(hostRelatedPaths.getSelfPath(), serverUrl)));
			}
		}
		return options;
	}
	
	private AssociatedOptions findAssociatedOptions(final String metadatPath, final URL serverUrl) {
		return repository.findOptionsByMetadataPathAndServerUrl(metadatPath, serverUrl);
	}

	/**
	 * Gathers options for every volume of a VM-like object and for the single volume of a virtual
	 * disk.
	 */
	private List<AssociatedOption> findVolumeOptions(final HypervisorObjectDTO dto, 
			final Map<String, LinkedMetadataPaths> indirectObjects, final URL serverUrl) {
		final List<AssociatedOption> options = new ArrayList<>();
		// The set removes duplicates, so a volume listed both ways is looked up once; HashSet
		// iteration order is not defined.
		final Set<String> volumePks = new HashSet<>();
		volumePks.addAll(getVolumesFromVirtualMachine(dto));
		volumePks.addAll(getVolumesFromVirtualDisk(dto));
		for(final String volumePk : volumePks) {
			final LinkedMetadataPaths dsRelPaths = indirectObjects.getOrDefault(volumePk, new LinkedMetadataPaths());
			for(final String dsRelPath : dsRelPaths.getRelatedPaths()) {
				options.addAll(toList(findAssociatedOptions(dsRelPath, serverUrl)));
			}
		}
		// In a second pass, all self-path options are appended after every volume's related-path
		// options.
		for(final String volumePk : volumePks) {
			final LinkedMetadataPaths dsRelPaths = indirectObjects.getOrDefault(volumePk, new LinkedMetadataPaths());
			if (dsRelPaths.getSelfPath() != null) {
				options.addAll(toList(findAssociatedOptions(dsRelPaths.getSelfPath(), serverUrl)));
			}
		}
		return options;
	}
	
	/**
	 * A null volume list gives an empty set; otherwise each summary's key is taken, and duplicate
	 * keys collapse.
	 */
	private Set<String> getVolumesFromVirtualMachine(final HypervisorObjectDTO hypervisorObjectDTO) {
		if(hypervisorObjectDTO.getVolumes() == null) {
			return new HashSet<>();
		}
		return hypervisorObjectDTO.getVolumes().stream()
				.map(HypervisorObjectDTO.ObjectSummary::getKey).collect(Collectors.toSet());
	}
	
	/**
	 * A single-element set when a volume id exists, else an empty one.
	 */
	private Set<String> getVolumesFromVirtualDisk(final HypervisorObjectDTO hypervisorObjectDTO){
		if(hypervisorObjectDTO.getVolumeId() != null) {
			return new HashSet<>(Arrays.asList(hypervisorObjectDTO.getVolumeId()));
		}
		return new HashSet<>();
	}

	/**
	 * Flattens the server-scoped options of every related path into one list.
	 */
	private List<AssociatedOption> findRelatedOptions(final String metadataPath, 
			final Map<String, LinkedMetadataPaths> indirectObjects, final URL serverUrl) {
		return findRelatedPaths(indirectObjects, metadataPath).stream()
				.map(relatedPath -> toList(findAssociatedOptions(relatedPath, serverUrl)))
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	/**
	 * Finds related paths given metadata paths.
	 * 
	 * @param indirectObjects map containing related metadata paths.
	 * @param metadataPath path to find related paths for. 
	 * @return all metadata paths related to the nodes of the metadata path. 
	 */
	public static Set<String> findRelatedPaths(final Map<String, LinkedMetadataPaths> indirectObjects, final String metadataPath) {
		// Merges related paths over all nodes and drops duplicates; for example, nodes A and B
		// with A→{p1,p2} and B→{p2} give {p1,p2}.
		final Set<String> relatedPaths = new HashSet<>();
		final List<AssociableResourceInfo> nodes = ResourceAssociationUtil.parseLocation(metadataPath);
		for (final AssociableResourceInfo node : nodes) {
			relatedPaths.addAll(indirectObjects.getOrDefault(node.getId(), new LinkedMetadataPaths()).getRelatedPaths());
		}
		return relatedPaths;
	}
	
	/**
	 * Resolve options associated directly to this node. 
	 * 
	 * @param metadataPath path to find associated options.
	 * @param serverUrl not used. 
	 * @return all options associated with the node. 
	 */
	private List<AssociatedOption> findNodeOptions(final String metadataPath, final URL serverUrl) {
		final List<AssociatedOption> options = new ArrayList<>();
		// Unlike the other lookups, this one filters by path only, not by server.
		options.addAll(toList(repository.findOptionsByMetadataPath(metadataPath)));
		return options;
	}
	
	/**
	 * Adds to the object the repository returns; isLinux is checked first, so it wins if both
	 * flags are true, and with neither set no folder is added.
	 */
	private AssociatedOptions defaultOptionsForDto(final HypervisorObjectDTO dto) {
		final AssociatedOptions defaults = repository.findDefaultOptions(dto.getHypervisorType());
		if (dto.isLinux()) {
			defaults.add(GUEST_TOOLS_WORKING_DIRECTORY_OPTIONS_KEY, getPreferenceDefaultValue(WORKING_FOLDER_LINUX_PREF_KEY));
		} else if (dto.isWindows()) {
			defaults.add(GUEST_TOOLS_WORKING_DIRECTORY_OPTIONS_KEY, getPreferenceDefaultValue(WORKING_FOLDER_WINDOWS_PREF_KEY));
		}
		return defaults;
	}
	
	/**
	 * Gives null if the preference is absent or if its value or default value is null; otherwise
	 * gives the default value's string form.
	 */
	private String getPreferenceDefaultValue(final String key) {
		return repository.findPreference(key)
				.filter(preference -> preference.getValue() != null && preference.getValue().getDefaultValue() != null)
				.map(preference -> preference.getValue().getDefaultValue().toString())
				.orElse(null);
	}
}
