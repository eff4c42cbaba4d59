package com.seldevel.ecx.serviceprovider.common.storage.association;

/**
 * Names the association vertex ("storage" vertex type) of a storage registered by a provider of
 * its own, from the provider's type and the storage's id in that provider, so storages of two
 * providers with the same id get different vertices.
 */
public final class AssociationNameGenerator {

	private AssociationNameGenerator() {
	}

	/** For example type "emcvnx" and id "42" give "emcvnx:42". */
	public static String generateName(String type, String id) {
		return type + ":" + id;
	}
}
