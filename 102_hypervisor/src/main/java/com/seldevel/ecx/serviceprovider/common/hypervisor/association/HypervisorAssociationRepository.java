package com.seldevel.ecx.serviceprovider.common.hypervisor.association;

import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.syncsort.dp.xsb.persistence.dto.PreferenceDTO;

import java.net.URL;
import java.util.Optional;

/**
 * Data source for HypervisorAssociatedOptionsResolver. A null AssociatedOptions from any finder is
 * treated as no options, except findDefaultOptions, whose result the resolver adds to directly.
 */
public interface HypervisorAssociationRepository {
	/**
	 * Find options inheritable by children of the metadata path. Only options for the specific server will be returned. 
	 * 
	 * @param metadataPath path to find inheritable options for.
	 * @param serverUrl server to find options for. 
	 * @return inheritable options. 
	 */
	AssociatedOptions findParentOptions(String metadataPath, URL serverUrl);
	/**
	 * Find options exclusive to the metadata path.
	 * 
	 * @param metadataPath path to find exclusive options for.
	 * @return metadata path options.
	 */
	AssociatedOptions findOptionsByMetadataPath(String metadataPath);
	/**
	 * Find options exclusive to the server and metadata path combination. 
	 * 
	 * @param metadatPath path to find options for.
	 * @param serverUrl server to find options for.
	 * @return server and metadata path options.
	 */
	AssociatedOptions findOptionsByMetadataPathAndServerUrl(String metadatPath, URL serverUrl);
	/**
	 * Default options for a hypervisor type.
	 * 
	 * @param type hypervisor type.
	 * @return default options for the hypervisor type.
	 */
	AssociatedOptions findDefaultOptions(String type);
	/**
	 * An empty Optional leaves the guest working folder default as null.
	 */
	Optional<PreferenceDTO> findPreference(String key);
}
