package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAsyncResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystemCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystemModifyParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * EMC VNX Storage Provider
 * Remote System related APIs
 *
 */
public class EMCVNXProviderRemoteSystem {
    /**
     * For log
     */
    private static final Logger logger =
            LoggerFactory.getLogger(EMCVNXProviderRemoteSystem.class);
    
    
    /**
     * Field injection only happens when Spring creates this instance. The blocking create, modify
     * and verify methods call through this field.
     */
    @Autowired
    EMCVNXProviderJob emcvnxProviderJob;
    /**
     * Get a list of remote systems from emcvnx Unisphere server
     * @param client EMC VNX UI client
     * @return a list of remote systems
     */
    public EMCVNXRemoteSystem[] getRemoteSystems(EMCVNXClient client){
        
        EMCVNXConnection conn =
                (EMCVNXConnection)client.getConnection();
        return conn.getObjectList("remoteSystem",
                EMCVNXRemoteSystem.class, null).toArray(new EMCVNXRemoteSystem[0]);
    }
    
    /**
     * Get a remote system using uniqueId
     * @param client EMC VNX UI client
     * @param uniqueId uniqueId of a remote system
     * @return a remote system
     */
    public EMCVNXRemoteSystem getRemoteSystem(EMCVNXClient client, String uniqueId){
        EMCVNXConnection conn =
                (EMCVNXConnection)client.getConnection();
        return conn.getObject("remoteSystem", uniqueId, EMCVNXRemoteSystem.class);
    }
    
    /**
     * Create a remote system
     * @param client EMC VNX UI client
     * @param param create parameter
     * @return a remote system
     */

    public EMCVNXRemoteSystem createRemoteSystem(EMCVNXClient client,
            EMCVNXRemoteSystemCreateParam param){
        // Blocks until the job is Completed. The job's output id then locates the new remote
        // system. A failed job throws before the lookup.
        String jobId = this.createRemoteSystemAsync(client, param);
        String id = emcvnxProviderJob.waitJobAsyncResult(client, jobId);
        return this.getRemoteSystem(client, id);
    }
    
    
    /**
     * Create a remote system
     * @param client EMC VNX UI client
     * @param param create parameter
     * @return a job id
     */
    public String createRemoteSystemAsync(EMCVNXClient client, EMCVNXRemoteSystemCreateParam param){
        EMCVNXConnection conn =
                (EMCVNXConnection)client.getConnection();
        // For major version 4 and later, these fields are cleared on the caller's param object
        // itself. Callers reusing param afterwards see them as null. For older versions, or when
        // system info is absent, every field is sent.
        if((conn != null) && (conn.getSystemInfo() != null)
            && (conn.getSystemInfo().getMajorVersion() >= 4)) {
          //major version 4 and later: name, type and passphrase are not sent
            param.setName(null);
            param.setType(null);
            param.setPassphrase(null);
        }
        EMCVNXAsyncResult result =  
                conn.createObject("remoteSystem", param, 0);
        // Without an async result there is no job to follow, so null is returned as the job id.
        if (result == null){
            return null;
        }
        return result.getEmcvnxJobId();
    }
    
    /**
     * Modify a remote system
     * @param client EMC VNX UI client
     * @param uniqueId uniqueId of a remote system
     * @param param modify parameter
     * @return a remote system
     */
    public EMCVNXRemoteSystem modifyRemoteSystem(EMCVNXClient client,
            String uniqueId, EMCVNXRemoteSystemModifyParam param){
        String jobId = this.modifyRemoteSystemAsync(client, uniqueId, param);
        // The job's output id is not needed here. The remote system is re-read by uniqueId once
        // the job is Completed.
        emcvnxProviderJob.waitJobAsyncResult(client, jobId);
        return this.getRemoteSystem(client, uniqueId);
    }
    
    
    /**
     * Modify a remote system
     * @param client EMC VNX UI client
     * @param uniqueId uniqueId of a remote system
     * @param param modify parameter
     * @return a job id
     */
    public String modifyRemoteSystemAsync(EMCVNXClient client,
            String uniqueId, EMCVNXRemoteSystemModifyParam param){
        EMCVNXConnection conn =
                (EMCVNXConnection)client.getConnection();
        // Same version rule as create, but only name and passphrase are cleared, again on the
        // caller's param.
        if((conn != null) && (conn.getSystemInfo() != null)
            && (conn.getSystemInfo().getMajorVersion() >= 4)) {
          //major version 4 and later: name and passphrase are not sent
            param.setName(null);
            param.setPassphrase(null);
        }
        EMCVNXAsyncResult result =  conn.modifyObject("remoteSystem", uniqueId, param, 0);
        // Null result gives a null job id, as in createRemoteSystemAsync.
        if (result == null){
            return null;
        }
        return result.getEmcvnxJobId();
    }
    /**
     * Delete a remote system using uniqueId
     * @param client EMC VNX UI client
     * @param uniqueId uniqueId of a remote system
     */
    public void deleteRemoteSystem(EMCVNXClient client, String uniqueId){
        EMCVNXConnection conn =
                (EMCVNXConnection)client.getConnection();
        conn.deleteObject("remoteSystem", uniqueId);
    }
    
    
    /**
     * Verify a remote system using uniqueId
     * @param client EMC VNX UI client
     * @param uniqueId uniqueId of a remote system
     * @return the remote system
     */
    public EMCVNXRemoteSystem verifyRemoteSystem(EMCVNXClient client, String uniqueId){
        // Blocks on the verify job. A failed verification throws EMCVNXJobFailedException, so the
        // remote system is only returned after a Completed verify.
        String jobId = this.verifyRemoteSystemAsync(client, uniqueId);
        emcvnxProviderJob.waitJobAsyncResult(client, jobId);
        return this.getRemoteSystem(client, uniqueId);
    }
    
    
    /**
     * Verify a remote system using uniqueId
     * @param client EMC VNX UI client
     * @param uniqueId uniqueId of a remote system
     * @return a job id
     */
    public String verifyRemoteSystemAsync(EMCVNXClient client, String uniqueId){
        EMCVNXConnection conn =
                (EMCVNXConnection)client.getConnection();
        // Verification runs as the "verify" action on the remote system. Only the job id of the
        // returned result is kept.
        EMCVNXAsyncResult result = conn.doAction("remoteSystem", uniqueId,
                "verify", 0);
        if (result == null){
            return null;
        }
        return result.getEmcvnxJobId();
    }
}
