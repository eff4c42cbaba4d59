package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

/**
 * Represents a provider of a hypervisor management servers.
 */
public interface HypervisorFactoryType {

	/**
	 * Name of property to be set for each factory type.
	 */
    String NAME_PROPERTY = "com.seldevel.ecx.serviceprovider.common.hypervisor.name";

	/**
	 * Does this factory type accept the talking hypervisor type?
	 * 
	 * @param type
	 *            of hypervisor
	 * @return true if factory type accepts hypervisor type
	 */
	boolean acceptsType(String type);

	/**
	 * Does this factory type accept the hypervisor resource type?
	 * 
	 * @param type
	 *            of hypervisor resource
	 * @return true if factory type accepts hypervisor type
	 */
	boolean acceptsResourceType(String type);

	/**
	 * Whether or not the hypervisor factory defaults ssl.
	 * 
	 * @return true if the connection info from this factory is set to use ssl
	 *         by default
	 */
	boolean useSslByDefault();

	/**
	 * Gets the default port for this hypervisor management server type.
	 * 
	 * @param isSsl
	 *            whether or not the port is for ssl
	 * @return the port
	 */
	int getDefaultPort(boolean isSsl);

	/**
	 * Not all hypervisor types have server connection/control functionality.
	 * This method may allow access to that control.
	 * 
	 * @param connectionInfo
	 *            connection information
	 * @return server, or null if server connection not supported
	 */
	HypervisorManagementServer getServer(HypervisorConnectionInfo connectionInfo);

	/**
	 * Not all hypervisor types have a way to get a certificate when a connection attempt fails.
	 * This method may allow access to that.
	 * 
	 * @param host
	 *            host of the manager
	 * @param port
	 *           the port of the manager
	 * @param certificate
	 *           the cert information that was passed in (may be null or empty)
	 * @param getCertificateFromHypervisor
	 *           true if the certificate should be obtained from the hypervisor
	 * @return A reference to a certificate, or null if can't get certificate from the manager
	 */
	default ObjWithHref validateAccess(String host, int port, ObjWithHref certificate, boolean getCertificateFromHypervisor) throws HypervisorConnectionException {
		// The default ignores all arguments, including getCertificateFromHypervisor, and returns
		// null, which means no certificate can be had from the manager. It never throws
		// HypervisorConnectionException; only overriding implementations can. The default
		// cleanupCertificate below does nothing, so callers may invoke it for any type.
		return null;
	}

	/**
	 * Not all hypervisor types have have certificates, so implementation to clean up the cert may be necessary
	 * 
	 * @param certificate
	 *           the cert information (maybe null or empty)
	 */
	default void cleanupCertificate(ObjWithHref certificate) {
	}	
}
