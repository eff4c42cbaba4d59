/*
 * Finds a storage host for a set of FC and iSCSI initiators, and creates one when none matches. A
 * subclass supplies the array-specific parts: the initiator-to-host map, conversion of a native
 * host to StorageHost, host creation, and the storage and server named in errors. getHost searches
 * the preferred protocol's initiators first, then the other protocol's. It returns the host with
 * the matched initiator and a flag for the protocol that matched.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class StorageGetHost<NativeHost> {
    
    public abstract Map<String,NativeHost> getInitiatorHostMap();

    public abstract StorageHost newStorageHost(NativeHost nativeHost);
    public abstract NativeHost createStorageHost(String srvrGroupKey, String name); 
    public abstract NativeHost createStorageHost(String name, String[] iscsiInitiators, String[] fcInitiators);    
    
    public abstract Storage getStorage();
    public abstract StorageServer getServer();
    
    /**
     * If initiatorPrecedence is neither FC nor ISCSI, for example null, no lookup runs and control
     * goes straight to creation. Creation needs a non-empty host name and at least one initiator.
     * A new host reports iSCSI with the first iSCSI initiator when any iSCSI initiator is given,
     * and otherwise reports FC with the first FC initiator. An XSBException from the subclass is
     * rewrapped as StorageHostGetException with the same message.
     */
    public StorageServer.GetHostResult getHost(StorageServer.ProtocolPriority initiatorPrecedence, String[] fcInitiators,
			                             String[] iscsiInitiators, String serverGroupKey, String hostName) throws StorageConnectionException, StorageHostGetException {
    	NativeHost nativeHost = null;
    	boolean iscsiProtocol = false;
    	boolean fcProtocol = false;
    	StorageServer.GetHostResult hostResult = null;
    	HostInit host = null;
    	
    	try {
    		Map<String,NativeHost> initiatorHostMap = getInitiatorHostMap();
    		
    		if (StorageServer.ProtocolPriority.FC == initiatorPrecedence) {
    			host = getHost(initiatorHostMap, fcInitiators);
    			if (host != null) {
    				fcProtocol = true;
    			} else {
    				host = getHost(initiatorHostMap, iscsiInitiators);
    				if (host != null) {
    					iscsiProtocol = true;
    				} 
    			}
    		} else if (StorageServer.ProtocolPriority.ISCSI == initiatorPrecedence) {
    			host = getHost(initiatorHostMap, iscsiInitiators);
    			if (host != null) {
    				iscsiProtocol = true;
    			} else {
    				host = getHost(initiatorHostMap, fcInitiators);
    				if (host != null) {
    					fcProtocol = true;
    				} 
    			}
    		}
    		
    		if (host == null) {
    			if (hostName == null || hostName.isEmpty()) {
		    		throw new StorageHostGetException(getStorage(), getServer(), "No initiators found for host", null);	    			
    			}     			
    			if ((iscsiInitiators == null || iscsiInitiators.length == 0) && 
    			     (fcInitiators == null || fcInitiators.length ==0)) {
    				throw new StorageHostGetException(getStorage(), getServer(), "No initiators found for host", null);
    			}
        		nativeHost = createStorageHost(hostName, iscsiInitiators, fcInitiators);
        		if (iscsiInitiators != null && iscsiInitiators.length != 0) {
        			host = new HostInit(newStorageHost(nativeHost), iscsiInitiators[0]);
        			iscsiProtocol = true;
        		} else {
        			host = new HostInit(newStorageHost(nativeHost), fcInitiators[0]);
        			fcProtocol = true;
        		}
    		}   
    		hostResult = new StorageGetHostResultImpl(host.getHost(), host.getInit(), fcProtocol, iscsiProtocol); 
    		return hostResult; 
    	} catch (XSBException e) {
    		throw new StorageHostGetException(getStorage(), getServer(), e.getMessage(), e);
    	}
    }
    
    /**
     * Tries initiators in array order and returns the first hit. Each initiator is looked up
     * exactly, then lowercased, then by a case-insensitive scan of all keys: "IQN.A" finds key
     * "iqn.a" on the second try and key "Iqn.A" only on the scan. A null array returns null, and
     * so does an array with no match.
     */
    private HostInit getHost(Map<String,NativeHost> initiatorHostMap, String[] initiators) {
    	NativeHost nativeHost = null;
    	if (initiators == null) {
    		return null;
    	}
    	
    	for (String initiator : initiators) {
    		nativeHost = initiatorHostMap.get(initiator) == null ? initiatorHostMap.get(initiator.toLowerCase()) :
    			                                                   initiatorHostMap.get(initiator); 
    		
    		// Fall back to a case-insensitive match on the initiator keys
    		if (nativeHost == null) {
    			Set<String> keySet = initiatorHostMap.keySet();
    			Iterator<String> i = keySet.iterator();
    			while (i.hasNext()) {
    				String tmp = i.next();
    				if (initiator.equalsIgnoreCase(tmp)) {
    					nativeHost = initiatorHostMap.get(tmp);
    					break;
    				}
    			}
    		}
    		
    		if (nativeHost != null) {
    			return new HostInit(newStorageHost(nativeHost), initiator);	
    		}
    	}
    	return null;
    }
    
    
    /**
     * Pairs the found or created host with the initiator that matched, so getHost can report both.
     */
    private static class HostInit {
    	private StorageHost host;
    	private String init;
    	
    	public HostInit(StorageHost host, String init) {
    	    this.host = host;
    	    this.init = init;
    	}
    	
    	public StorageHost getHost() {
    		return host;
    	}
    	
    	public String getInit() {
    		return init;
    	}
    }
}
