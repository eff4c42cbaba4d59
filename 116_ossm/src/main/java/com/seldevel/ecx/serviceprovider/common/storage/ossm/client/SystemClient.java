/*
 * Fetches the single system record through getSystem.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public  interface SystemClient {

	System getSystem(); 

}
