/*
 * Exposes create, read, modify and delete, plus the pause, resume, sync, failover and failback
 * actions, on replication objects through the connection held by an EMCVNXClient. Each method
 * casts the client's connection to EMCVNXConnection, gets the object type name from getType, and
 * issues an object call or a named action. Most actions come in pairs: the Async form returns the
 * EMCVNXAsyncResult from the connection, while the blocking form passes its job id to the injected
 * EMCVNXProviderJob and waits. Create, modify and resume rewrite id fields of the caller's param
 * object in place: source ids go through getVnxId and destination ids through getRemoteVnxId
 * before sending.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXInvalidInputException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAsyncResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationFailoverbackParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationResumeParam;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * StorageResource Replication operations
 */
public class EMCVNXProviderStorageResourceReplication {
    /**
     * Injected job helper. The blocking methods hand it the job id from each async result and wait
     * on it, and createReplication also reads the new replication id from the finished job.
     */
    @Autowired EMCVNXProviderJob emcvnxProviderJob;
    /**
     * Passed as the timeout argument to every createObject and doAction call and to the async
     * delete. It is never reassigned here, so each of those calls sends 0.
     */
    private Integer timeOut = 0;

    /**
     * Picks the object type name by array version. A known software version with major version 3
     * or lower gives storageResourceReplication; anything else gives replicationSession, including
     * a null connection, system info or version. Example: major 3 yields
     * storageResourceReplication, and major 5 yields replicationSession.
     */
    private String getType(EMCVNXConnection conn) {
    	if( conn != null && conn.getSystemInfo() != null && conn.getSystemInfo().getSoftwareVersion() != null &&
    			conn.getSystemInfo().getMajorVersion() <= 3) {
    		return "storageResourceReplication";
    	} else {
    		return "replicationSession";
    	}
    }
    
    /**
     * Lists every replication under the version-dependent type and copies the list into an array,
     * so an empty list gives an empty array.
     */
    public EMCVNXStorageResourceReplication[] getReplications(EMCVNXClient client) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        EMCVNXStorageResourceReplication[] reps =
                conn.getObjectList(getType(conn), EMCVNXStorageResourceReplication.class).
                    toArray(new EMCVNXStorageResourceReplication[0]);
        return reps;
    }

    /**
     * Fetches one replication by id under the same type name that getType picks for create and
     * actions.
     */
    public EMCVNXStorageResourceReplication getReplication(EMCVNXClient client, String replicationId) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        EMCVNXStorageResourceReplication rep =
                conn.getObject(getType(conn),
                                replicationId, EMCVNXStorageResourceReplication.class);
        return rep;
    }
 
    /**
     * Shared by both create entry points. It validates param, rewrites its ids for the arrays,
     * reshapes them on newer versions and posts the create with timeOut, returning the async
     * handle without waiting.
     */
    private EMCVNXAsyncResult createReplicationAsyncInteral(EMCVNXConnection conn,EMCVNXStorageResourceReplicationCreateParam param) {
        if (param == null) {
            throw new XSBInvalidParameterException("");
        }
        //map src/dst ids
        if (param.getDstStorageResourceId() != null) {
            // The destination resource lives on the remote array, so its id goes through
            // getRemoteVnxId rather than getVnxId.
            param.setDstStorageResourceId(conn.getRemoteVnxId(param.getDstStorageResourceId()));
        }
        // The remote system id and the source interface and resource ids are mapped with getVnxId;
        // the destination interfaces below use getRemoteVnxId.
        if (param.getRemoteSystem() != null && param.getRemoteSystem().getId() != null) {
            param.getRemoteSystem().setId(conn.getVnxId(param.getRemoteSystem().getId()));
        }
        if (param.getSrcSPAInterface() != null && param.getSrcSPAInterface().getId() != null) {
            param.getSrcSPAInterface().setId(conn.getVnxId(param.getSrcSPAInterface().getId()));
        }
        if (param.getSrcSPBInterface() != null && param.getSrcSPBInterface().getId() != null) {
            param.getSrcSPBInterface().setId(conn.getVnxId(param.getSrcSPBInterface().getId()));
        }
        if (param.getDstSPAInterface() != null && param.getDstSPAInterface().getId() != null) {
            param.getDstSPAInterface().setId(conn.getRemoteVnxId(param.getDstSPAInterface().getId()));
        }
        if (param.getDstSPBInterface() != null && param.getDstSPBInterface().getId() != null) {
            param.getDstSPBInterface().setId(conn.getRemoteVnxId(param.getDstSPBInterface().getId()));
        }

        if (param.getSrcStorageResource() != null && param.getSrcStorageResource().getId() != null) {
            param.getSrcStorageResource().setId(conn.getVnxId(param.getSrcStorageResource().getId()));
        }
        // major version 4 and later take plain src/dst resource ids
        if( conn != null && conn.getSystemInfo() != null && conn.getSystemInfo().getSoftwareVersion() != null &&
    			conn.getSystemInfo().getMajorVersion() >= 4) {
        	// On major version 4 or later, both ids are required after the mapping above. A
        	// missing source resource, a missing source id or a missing destination id raises
        	// EMCVNXInvalidInputException before any request is sent.
        	if(param.getSrcStorageResource() == null || param.getSrcStorageResource().getId() == null || param.getDstStorageResourceId() == null) {
        		throw new EMCVNXInvalidInputException();
        	}
        	// Moves the mapped ids into srcResourceId and dstResourceId and clears the old fields,
        	// so the caller's param ends up holding only the new-style ids.
        	param.setSrcResourceId(param.getSrcStorageResource().getId());
        	param.setDstResourceId(param.getDstStorageResourceId());
        	param.setSrcStorageResource(null);
        	param.setDstStorageResourceId(null);
        }

        // Posted under the same type name used for reads, so the create and later lookups agree.
        EMCVNXAsyncResult asyncResult = conn.createObject( getType(conn), param, timeOut);
        return asyncResult;
    }
    
    /**
     * Non-blocking create: it returns the async handle at once, and the caller must track the job
     * to learn the new id.
     */
    public EMCVNXAsyncResult createReplicationAsync(EMCVNXClient client,EMCVNXStorageResourceReplicationCreateParam param) {
        if (param == null) {
            throw new XSBInvalidParameterException("");
        }
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        return createReplicationAsyncInteral(conn, param);
    }
    
    /**
     * Blocking create: starts the create, waits for its job, then reads back the new replication.
     * It returns null when the job yields no id.
     */
    public EMCVNXStorageResourceReplication createReplication(
            EMCVNXClient client,
            EMCVNXStorageResourceReplicationCreateParam param) {
        EMCVNXAsyncResult asyncResult = null;
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        asyncResult = createReplicationAsyncInteral(conn, param);
        String replicationId;
        // How the new id is obtained depends on version. On 4 or later it is the finished job's
        // out parameter "id"; on older arrays waitJobAsyncResult returns it directly.
        if( conn.getSystemInfo() != null && conn.getSystemInfo().getSoftwareVersion() != null &&
        		conn.getSystemInfo().getMajorVersion() >= 4) {
        	EMCVNXJob job = emcvnxProviderJob.waitJobAsyncCompleted( conn, asyncResult.getEmcvnxJobId() );
        	replicationId = emcvnxProviderJob.getJobParameterOutAttribute(job, String.class, "id");
        } else {
        	replicationId = emcvnxProviderJob.waitJobAsyncResult(conn, asyncResult.getEmcvnxJobId());
        }
        if (replicationId == null) {
            return null;
        }
        return conn.getObject(
                	getType(conn),
                    replicationId, EMCVNXStorageResourceReplication.class);
    }

    /**
     * Throws XSBInvalidParameterException if param, conn or replicationId is null. Otherwise it
     * maps the four interface ids (source local, destination remote) and sends the modify action
     * without waiting.
     */
    private EMCVNXAsyncResult modifyReplicationAsyncInternal(
            EMCVNXConnection conn,
            String replicationId,
            EMCVNXStorageResourceReplicationModifyParam param) {
        EMCVNXAsyncResult asyncResult = null;
        if (param == null) {
            throw new XSBInvalidParameterException("");
        }
        if (conn != null && replicationId != null) {
            //map src/dst ids
            if (param.getSrcSPAInterface() != null && param.getSrcSPAInterface().getId() != null) {
                param.getSrcSPAInterface().setId(conn.getVnxId(param.getSrcSPAInterface().getId()));
            }
            if (param.getSrcSPBInterface() != null && param.getSrcSPBInterface().getId() != null) {
                param.getSrcSPBInterface().setId(conn.getVnxId(param.getSrcSPBInterface().getId()));
            }
            if (param.getDstSPAInterface() != null && param.getDstSPAInterface().getId() != null) {
                param.getDstSPAInterface().setId(conn.getRemoteVnxId(param.getDstSPAInterface().getId()));
            }
            if (param.getDstSPBInterface() != null && param.getDstSPBInterface().getId() != null) {
                param.getDstSPBInterface().setId(conn.getRemoteVnxId(param.getDstSPBInterface().getId()));
            }
            asyncResult = conn.doAction( getType(conn) , replicationId, "modify", param, timeOut);
        } else {
            throw new XSBInvalidParameterException("");
        }
        return asyncResult;
    }

    /**
     * Starts the modify and returns without waiting on its job or reading the replication back.
     */
    public void modifyReplication(
            EMCVNXClient client,
            String replicationId,
            EMCVNXStorageResourceReplicationModifyParam param,
            boolean isSync) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        modifyReplicationAsyncInternal(conn, replicationId, param);
    }
    
    public EMCVNXAsyncResult modifyReplicationAsync(EMCVNXClient client,String replicationId,EMCVNXStorageResourceReplicationModifyParam param) {
        if (param == null) {
            throw new XSBInvalidParameterException("");
        }
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        return modifyReplicationAsyncInternal(conn, replicationId, param);
    }

    /**
     * Blocking modify: it waits for the modify job and ignores its result, then fetches the
     * replication again so the caller gets its updated state.
     */
    public EMCVNXStorageResourceReplication modifyReplication(
            EMCVNXClient client,
            String replicationId,
            EMCVNXStorageResourceReplicationModifyParam param) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        EMCVNXAsyncResult asyncResult = null;
        asyncResult = modifyReplicationAsyncInternal(conn, replicationId, param);
        emcvnxProviderJob.waitJobAsyncResult(conn, asyncResult.getEmcvnxJobId());
        return conn.getObject(getType(conn),
                replicationId, EMCVNXStorageResourceReplication.class);
    }

    /**
     * Deletes by id with null as the timeout argument and returns nothing, so no job handle
     * reaches the caller.
     */
    public void deleteReplication(EMCVNXClient client, String replicationId) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        conn.deleteObject( getType(conn) , replicationId, null, null);
    }

    /**
     * The same delete, but it passes timeOut and returns the async handle for the caller to track.
     */
    public EMCVNXAsyncResult deleteReplicationAsync(EMCVNXClient client, String replicationId) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        EMCVNXAsyncResult asyncResult = null;
        
        asyncResult = conn.deleteObject( getType(conn) , replicationId, null, timeOut);
        
        return asyncResult;
    }

    /**
     * Maps the four interface ids the same way modify does and sends the resume action. param must
     * be non-null; both public callers check this first.
     */
    private EMCVNXAsyncResult resumeReplicationInteral(
            EMCVNXConnection conn,
            String replicationId,
            EMCVNXStorageResourceReplicationResumeParam param) {
        //map src/dst ids
        if (param.getSrcSPAInterface() != null && param.getSrcSPAInterface().getId() != null) {
            param.getSrcSPAInterface().setId(conn.getVnxId(param.getSrcSPAInterface().getId()));
        }
        if (param.getSrcSPBInterface() != null && param.getSrcSPBInterface().getId() != null) {
            param.getSrcSPBInterface().setId(conn.getVnxId(param.getSrcSPBInterface().getId()));
        }
        if (param.getDstSPAInterface() != null && param.getDstSPAInterface().getId() != null) {
            param.getDstSPAInterface().setId(conn.getRemoteVnxId(param.getDstSPAInterface().getId()));
        }
        if (param.getDstSPBInterface() != null && param.getDstSPBInterface().getId() != null) {
            param.getDstSPBInterface().setId(conn.getRemoteVnxId(param.getDstSPBInterface().getId()));
        }

        EMCVNXAsyncResult asyncResult = null;

        asyncResult = conn.doAction( getType(conn) , replicationId, "resume", param, timeOut);

        return asyncResult;
    }

    /**
     * Blocking resume: it sends the action and waits on its job. A null param raises
     * XSBInvalidParameterException before the connection is touched.
     */
    public void resumeReplication(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationResumeParam param) {
        if (param == null) {
            throw new XSBInvalidParameterException("");
        }
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        EMCVNXAsyncResult asyncResult = resumeReplicationInteral( conn, replicationId, param);

        emcvnxProviderJob.waitJobAsyncResult( conn, asyncResult.getEmcvnxJobId() );
    }

    public EMCVNXAsyncResult resumeReplicationAsync(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationResumeParam param) {
        if (param == null) {
            throw new XSBInvalidParameterException("");
        }
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        return resumeReplicationInteral( conn, replicationId, param);
    }


    /**
     * Pause carries no body, so null is sent as the param. This form waits on the job, while
     * pauseReplicationAsync returns the handle instead.
     */
    public void pauseReplication(EMCVNXClient client, String replicationId) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        
        EMCVNXAsyncResult asyncResult = conn.doAction( getType(conn) , replicationId, "pause", null, timeOut);

        emcvnxProviderJob.waitJobAsyncResult( conn , asyncResult.getEmcvnxJobId() );
    }

    public EMCVNXAsyncResult pauseReplicationAsync(EMCVNXClient client, String replicationId) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        EMCVNXAsyncResult asyncResult = conn.doAction( getType(conn) , replicationId, "pause", null, timeOut);
        return asyncResult;
    }
    
    /**
     * Sync has the same shape as pause: there is no body, and this form blocks until the job
     * finishes.
     */
    public void syncReplication(EMCVNXClient client,String replicationId) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        EMCVNXAsyncResult asyncResult = conn.doAction( getType(conn) , replicationId, "sync", null, timeOut);

        emcvnxProviderJob.waitJobAsyncResult( conn , asyncResult.getEmcvnxJobId() );
    }

    public EMCVNXAsyncResult syncReplicationAsync(EMCVNXClient client, String replicationId) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        EMCVNXAsyncResult asyncResult = conn.doAction( getType(conn) , replicationId, "sync", null, timeOut);
        return asyncResult;
    }
    

    /**
     * failoverParams must not be null. Its forceFullCopy is cleared on the caller's object before failover;
     * failback clears sync instead.
     */
    public void failoverReplication(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationFailoverbackParam failoverParams) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        if( failoverParams.getForceFullCopy() != null) {
        	failoverParams.setForceFullCopy(null);
        }
        // The param object, with forceFullCopy now cleared, is sent as the action body; the call
        // then blocks on the job.
        EMCVNXAsyncResult asyncResult = conn.doAction( getType(conn) , replicationId, "failover", failoverParams, timeOut);

        emcvnxProviderJob.waitJobAsyncResult(conn, asyncResult.getEmcvnxJobId());
    }

    /**
     * Non-blocking failover: it clears forceFullCopy exactly as the blocking form does, then
     * returns the handle.
     */
    public EMCVNXAsyncResult failoverReplicationAsync(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationFailoverbackParam failoverParams) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        if( failoverParams.getForceFullCopy() != null) {
        	failoverParams.setForceFullCopy(null);
        }
        EMCVNXAsyncResult asyncResult = conn.doAction( getType(conn) , replicationId, "failover", failoverParams, timeOut);
        return asyncResult;
    }


    /**
     * failbackParams must not be null. Its sync field is cleared on the caller's object before
     * failback, which is the reverse of failover.
     */
    public void failbackReplication(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationFailoverbackParam failbackParams) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        if( failbackParams.getSync() != null) {
        	failbackParams.setSync(null);
        }
        EMCVNXAsyncResult asyncResult = conn.doAction( getType(conn), replicationId, "failback", failbackParams, timeOut);

        emcvnxProviderJob.waitJobAsyncResult(conn, asyncResult.getEmcvnxJobId());
    }

    /**
     * Non-blocking failback: it clears sync the same way failbackReplication does and returns the
     * async handle without waiting.
     */
    public EMCVNXAsyncResult failbackReplicationAsync(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationFailoverbackParam failbackParams) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        if( failbackParams.getSync() != null) {
        	failbackParams.setSync(null);
        }
        EMCVNXAsyncResult asyncResult = conn.doAction( getType(conn) , replicationId, "failback", failbackParams, timeOut);
        return asyncResult;
    }
    

}
