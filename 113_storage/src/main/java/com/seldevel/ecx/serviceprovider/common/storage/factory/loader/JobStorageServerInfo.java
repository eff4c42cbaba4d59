/*
 * Decides whether a destination server is a replica partner by resolving each partner's address to
 * an IP and comparing it with the addresses of the server's network interfaces. On a match, the
 * destination server is recorded in partnerServersMap under the partner's key. Partner addresses
 * that are not dotted IPv4 text are resolved through DNS first.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobStorageServerInfo {
    private static final Logger logger = LoggerFactory.getLogger(JobStorageServerInfo.class);

    String sourceServerId;
    StorageServer sourceServer;
    StorageReplicaPartner storagePartners[];
    Map<String, Set<StorageServer>> partnerServersMap;

    public JobStorageServerInfo() {
    	partnerServersMap = new HashMap<String, Set<StorageServer>>();
    }

    /**
     * Returns true at the first partner whose IP equals, ignoring case, the address of any
     * interface; a partner whose host name cannot be resolved is skipped, and an interface whose
     * address cannot be read is logged and skipped.
     */
    public boolean isPartner(StorageReplicaPartner[] partners, StorageNetInterface[] netInterfaces, StorageServer destServer) {
		boolean isPartner = false;

		for(StorageReplicaPartner partner : partners) {
			try {
				String partnerIP = getPartnerIP(partner);
				for (StorageNetInterface netInterface : netInterfaces) {
					try {
						if (partnerIP.equalsIgnoreCase(netInterface.getIpAddress())) {
							isPartner = true;
							insertServerPartnerMap(partner, destServer);
							return isPartner;
						}
					} catch (StorageConnectionException | StorageNetInterfaceGetException e) {
						logger.warn("Failed to read the address of a network interface", e);
					}
				}
			} catch (UnknownHostException e) {
			}
		}
		return isPartner;
	}

    private String getPartnerIP(StorageReplicaPartner partner) throws UnknownHostException {
    	String partnerIP =null;
        if (!isIP(partner.getAddress())) {
        	partnerIP = getIPfromDNS(partner.getAddress());
        } else {
        	partnerIP = partner.getAddress();
        }
        return partnerIP;
    }

    private String getIPfromDNS(String dns) throws UnknownHostException {
        InetAddress inetHost = InetAddress.getByName(dns);
        // getHostAddress gives the resolved address in textual form, so it can be compared with
        // the interface address strings.
        return inetHost.getHostAddress();
    }

    private boolean isIP(String ip) {
        try {
            if (ip == null || ip.isEmpty()) {
                return false;
            }

            // split drops trailing empty strings, so "1.2.3.4." still yields four parts; the
            // endsWith check below rejects it.
            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }

            for (String s : parts) {
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) {
                    return false;
                }
            }
            if (ip.endsWith(".")) {
                return false;
            }
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    private void insertServerPartnerMap(StorageReplicaPartner partner, StorageServer destServer) {
    	// Only keys already present in the map are updated: a present key with a null value gets a
    	// new set, and any other key is left out.
    	if(partnerServersMap.containsKey(partner.getKey())) {
    		if(partnerServersMap.get(partner.getKey()) != null) {
    			Set<StorageServer> partnerServers = partnerServersMap.get(partner.getKey());
    			partnerServers.add(destServer);
    			partnerServersMap.put(partner.getKey(), partnerServers);
    		} else {
    			Set<StorageServer> partnerServers = new HashSet<>();
    			partnerServers.add(destServer);
    			partnerServersMap.put(partner.getKey(), partnerServers);
    		}
    	}
    }

}
