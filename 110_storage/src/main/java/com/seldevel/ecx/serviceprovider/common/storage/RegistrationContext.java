/*
 * Lets a caller ask for a given Storage to be refreshed.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public interface RegistrationContext {

	public void refresh(Storage object);

}
