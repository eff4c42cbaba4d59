package com.seldevel.ecx.catalog.restore.cloud.provider.managedb;

import com.seldevel.ecx.managedb.client.cloud.domain.AccessKey;

import java.util.Objects;

/**
 * Represents an adapter type for {@link AccessKey}.
 * 
 *
 */
public class AccessKeyAdapter implements AccessKey {

	/**
	 * Every getter delegates to this key on each call. No key or secret is copied here.
	 */
	private final com.seldevel.ecx.serviceprovider.cloud.domain.AccessKey key;

	/**
	 * Default ctor.
	 * 
	 * @param key
	 *            The non-null
	 *            {@link com.seldevel.ecx.serviceprovider.cloud.domain.AccessKey}
	 *            instance being adapted.
	 */
	public AccessKeyAdapter(com.seldevel.ecx.serviceprovider.cloud.domain.AccessKey key) {
		// A null key is rejected here, so the getters never dereference null.
		this.key = Objects.requireNonNull(key);
	}

	@Override
	public String getKey() {
		return key.getKey();
	}

	@Override
	public String getSecret() {
		return key.getSecret();
	}

}
