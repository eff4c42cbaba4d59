/*
 * Wraps the storage-resource actions of a VNX connection for LUNs, VMware LUNs and LUN groups,
 * each offered as an Async method that returns a job id and a blocking method built on it. An
 * Async method takes the connection from the client, rewrites pool and LUN ids in the param with
 * conn.getVnxId, calls doAction on the storageResource collection or on one resource, and returns
 * the job id or null. The blocking method then waits through the injected job provider and reloads
 * the result, reading the new resource id from the job's storageResource output when it creates
 * one. Reads and deletes call the connection directly, with no job.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXLunNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAsyncResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunGroupCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunGroupModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXVmwareLunCreateAndModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.LunCreate;
import com.seldevel.ecx.emcvnxprovider.type.LunModify;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds no state beyond the two injected providers, which Spring autowiring must set before any
 * blocking method runs; the Async methods, the getters and the deletes use only the connection.
 */
public class EMCVNXProviderStorageResource {
  /**
   * Waits on job ids from the Async methods and reads their output parameters.
   */
  @Autowired
  EMCVNXProviderJob emcvnxProviderJob;
  /**
   * Loads a finished LUN by id, and fills in extra LUN details for createVmwareLun.
   */
  @Autowired
  EMCVNXProviderLun emcvnxProviderLun;

  /**
   * Chooses the action name by the array's major version: with connection, system info and
   * software version all present and a major version of 3 or less, for example 3, it returns
   * createLunGroup or modifyLunGroup; a major version of 4, or any missing connection, system info
   * or software version, falls through to the consistency group names.
   */
  private String getLunGroupAction(EMCVNXConnection conn, boolean isCreate) {
    if (conn!=null && conn.getSystemInfo()!=null && conn.getSystemInfo().getSoftwareVersion()!=null 
        && conn.getSystemInfo().getMajorVersion()<=3) {
      if (isCreate) {
        return "createLunGroup";
      } else {
        return "modifyLunGroup";
      }
    } else {
      if (isCreate) {
        return "createConsistencyGroup";
      } else {
        return "modifyConsistencyGroup";
      }
    }
  }
  
  /**
   * Fetches the whole storageResource collection through getObjectList with no filter and copies
   * it into an array; the empty-array argument lets toArray size the result.
   */
  public EMCVNXStorageResource[] getStorageResources(EMCVNXClient client) {
    EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
    return conn.getObjectList("storageResource", EMCVNXStorageResource.class, null, false)
        .toArray(new EMCVNXStorageResource[0]);
  }
  
  public EMCVNXStorageResource getStorageResource(EMCVNXClient client, String storageResourceId) {
    EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
    return conn.getObject("storageResource", storageResourceId, EMCVNXStorageResource.class);
  }
  
  /**
   * Runs createLunAsync, blocks until the job completes, then takes the storageResource reference
   * from the job output and loads the LUN by that id; when the job has no such output it returns
   * null.
   */
  public EMCVNXLun createLun(EMCVNXClient client, EMCVNXLunCreateParam param) {
    String jobId = createLunAsync(client, param);
    EMCVNXJob job = emcvnxProviderJob.waitJobAsyncCompleted(client, jobId);
    ObjectReferenceWithId lun = emcvnxProviderJob.getJobParameterOutAttribute(job, ObjectReferenceWithId.class, "storageResource");
    if (lun==null)
      return null;
    return emcvnxProviderLun.getLun(client, lun.getId());
  }
  
  public String createLunAsync(EMCVNXClient client, EMCVNXLunCreateParam param) {
    EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
    // The pool id is replaced with the value from conn.getVnxId only when it is set, so a param
    // without lunParameters or pool goes to the array unchanged.
    if (param.getLunParameters()!=null && param.getLunParameters().getPool()!=null 
        && param.getLunParameters().getPool().getId()!=null) {
      param.getLunParameters().getPool().setId(conn.getVnxId(param.getLunParameters().getPool().getId()));
    }
    // The create is posted to the collection itself rather than to one resource, since no id
    // exists yet; a null result from doAction yields a null job id.
    EMCVNXAsyncResult result = conn.doAction("storageResource", "createLun", param, 0);
    if (result==null)
      return null;
    return result.getEmcvnxJobId();
  }

  /**
   * Waits on the modify job and then reloads the LUN by the same lunId, so the returned object
   * reflects the array after the change rather than param.
   */
  public EMCVNXLun modifyLun(EMCVNXClient client, String lunId, EMCVNXLunModifyParam param) {
    String jobId = modifyLunAsync(client, lunId, param);
    emcvnxProviderJob.waitJobAsyncResult(client, jobId);
    return emcvnxProviderLun.getLun(client, lunId);
  }
  
  public String modifyLunAsync(EMCVNXClient client, String lunId, EMCVNXLunModifyParam param) {
    EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
    if (param.getLunParameters()!=null && param.getLunParameters().getPool()!=null 
        && param.getLunParameters().getPool().getId()!=null) {
      param.getLunParameters().getPool().setId(conn.getVnxId(param.getLunParameters().getPool().getId()));
    }
    // Unlike createLunAsync, the action targets one resource, and lunId itself is used as that
    // storageResource id.
    EMCVNXAsyncResult result = conn.doAction("storageResource", lunId, "modifyLun", param, 0);
    if (result==null)
      return null;
    return result.getEmcvnxJobId();
  } 

  /**
   * Looks the LUN up first because deletion works on its storage resource; a missing LUN raises
   * EMCVNXLunNotFoundException before any delete is sent, and param, an EMCVNXLunDeleteParam, is
   * passed on as the storage resource delete param.
   */
  public void deleteLun(EMCVNXClient client, String lunId, EMCVNXLunDeleteParam param) {
    EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
    EMCVNXLun lun = conn.getObject("lun", lunId, EMCVNXLun.class);
    if (lun==null)
      throw new EMCVNXLunNotFoundException();
    
    deleteStorageResource(client, lun.getStorageResource().getId(), param);
  }
    
  public void deleteStorageResource(EMCVNXClient client, String storageResourceId, EMCVNXStorageResourceDeleteParam param) {
    EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
    conn.deleteObject("storageResource", storageResourceId, param);
  }
  
  /**
   * The VMware create output names a storage resource, not a LUN, so after the job completes the
   * method scans every LUN and returns the first whose storage resource id matches, after adding
   * extra details through the LUN provider.
   */
  public EMCVNXLun createVmwareLun(EMCVNXClient client, EMCVNXVmwareLunCreateAndModifyParam param) {
    EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
    
    String jobId = createVmwareLunAsync(client, param);
    EMCVNXJob job = emcvnxProviderJob.waitJobAsyncCompleted(client, jobId);
    ObjectReferenceWithId ob = emcvnxProviderJob.getJobParameterOutAttribute(job, ObjectReferenceWithId.class, "storageResource");
    // A missing output or id returns null, while a found id with no matching LUN in the list ends
    // in the EMCVNXException below.
    if (ob==null || ob.getId()==null)
      return null;
    
    List<EMCVNXLun> luns = conn.getObjectList("lun", EMCVNXLun.class, null, false);
    for (EMCVNXLun lun:luns) {
      if (lun.getStorageResource()!=null && ob.getId().equals(lun.getStorageResource().getId())) {
        emcvnxProviderLun.setLunAdditionalInformation(conn, lun);
        return lun;
      }
    }
    
    throw new EMCVNXException("Unknow fatal error.");
  }
  
  public String createVmwareLunAsync(EMCVNXClient client, EMCVNXVmwareLunCreateAndModifyParam param) {
    EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
    if (param.getLunParameters()!=null && param.getLunParameters().getPool()!=null 
        && param.getLunParameters().getPool().getId()!=null) {
      param.getLunParameters().getPool().setId(conn.getVnxId(param.getLunParameters().getPool().getId()));
    }
    // Posted to the collection, as in createLunAsync, with the createVmwareLun action; a null
    // result gives a null job id.
    EMCVNXAsyncResult result = conn.doAction("storageResource", "createVmwareLun", param, 0);
    if (result==null)
      return null;
    return result.getEmcvnxJobId();
  }

  /**
   * Same wait-then-reload sequence as modifyLun, using the VMware modify action.
   */
  public EMCVNXLun modifyVmwareLun(EMCVNXClient client, String lunId, EMCVNXVmwareLunCreateAndModifyParam param) {
    String jobId = modifyVmwareLunAsync(client, lunId, param);
    emcvnxProviderJob.waitJobAsyncResult(client, jobId);
    return emcvnxProviderLun.getLun(client, lunId);
  }
  
  public String modifyVmwareLunAsync(EMCVNXClient client, String lunId, EMCVNXVmwareLunCreateAndModifyParam param) {
    EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
    // The VMware modify action is addressed to the LUN's storage resource, so the LUN must exist.
    // The lookup runs before the pool id is rewritten in param.
    EMCVNXLun lun = conn.getObject("lun", lunId, EMCVNXLun.class);
    if (lun==null || lun.getStorageResource()==null)
      throw new EMCVNXLunNotFoundException();
    String srId = lun.getStorageResource().getId();
    if (param.getLunParameters()!=null && param.getLunParameters().getPool()!=null 
        && param.getLunParameters().getPool().getId()!=null) {
      param.getLunParameters().getPool().setId(conn.getVnxId(param.getLunParameters().getPool().getId()));
    }
    // The action is addressed to srId from the lookup, not to lunId, in contrast to
    // modifyLunAsync.
    EMCVNXAsyncResult result = conn.doAction("storageResource", srId, "modifyVmwareLun", param, 0);
    if (result==null)
      return null;
    return result.getEmcvnxJobId();
  } 

  /**
   * Creates the group through createLunGroupAsync, waits for completion and loads the new group as
   * a storage resource from the job's storageResource output, or returns null if there is none.
   */
  public EMCVNXStorageResource createLunGroup(EMCVNXClient client, EMCVNXLunGroupCreateParam param) {
    String jobId = createLunGroupAsync(client, param);
    EMCVNXJob job = emcvnxProviderJob.waitJobAsyncCompleted(client, jobId);
    ObjectReferenceWithId lun = emcvnxProviderJob.getJobParameterOutAttribute(job, ObjectReferenceWithId.class, "storageResource");
    if (lun==null)
      return null;
    return getStorageResource(client, lun.getId());
  }
  
  // VNX software with major version <=3 uses createLunGroup, newer versions use createConsistencyGroup
  public String createLunGroupAsync(EMCVNXClient client, EMCVNXLunGroupCreateParam param) {
    EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
    // Rewrites the LUN and pool ids in param before sending; see refactorLunGroupParam for the
    // lists it covers.
    refactorLunGroupParam(conn, param);
    EMCVNXAsyncResult result = conn.doAction("storageResource", this.getLunGroupAction(conn, true), param, 0);
    if (result==null)
      return null;
    return result.getEmcvnxJobId();    
  }

  // VNX software with major version <=3 uses modifyLunGroup, newer versions use modifyConsistencyGroup
  public EMCVNXStorageResource modifyLunGroup(EMCVNXClient client, String storageResourceId, EMCVNXLunGroupModifyParam param) {
    String jobId = modifyLunGroupAsync(client, storageResourceId, param);
    emcvnxProviderJob.waitJobAsyncResult(client, jobId);
    return this.getStorageResource(client, storageResourceId);
  }
  
  // VNX software with major version <=3 uses modifyLunGroup, newer versions use modifyConsistencyGroup
  public String modifyLunGroupAsync(EMCVNXClient client, String storageResourceId, EMCVNXLunGroupModifyParam param) {
    EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
    // The same id rewrite serves the modify param, which must therefore extend
    // EMCVNXLunGroupCreateParam; its remove, delete and modify lists are handled by the instanceof
    // branch there.
    refactorLunGroupParam(conn, param);
    EMCVNXAsyncResult result = conn.doAction("storageResource", storageResourceId, this.getLunGroupAction(conn, false), param, 0);
    if (result==null)
      return null;
    return result.getEmcvnxJobId();
  }
  
  /**
   * Converts ids throughout a group param with conn.getVnxId: lunAdd entries by LUN id and
   * lunCreate entries by pool id for both create and modify, plus, for a modify param only,
   * lunRemove and lunDelete by LUN id and lunModify by both LUN id and pool id. Null or empty
   * lists are skipped, and in lunAdd, lunRemove and lunDelete an entry with a null LUN or LUN id
   * is left as it is.
   */
  private void refactorLunGroupParam(EMCVNXConnection conn, EMCVNXLunGroupCreateParam param) {
    if (param.getLunAdd()!=null && param.getLunAdd().size()>0) {
      for(int i=0; i<param.getLunAdd().size(); i++) {
        EMCVNXLun lun = param.getLunAdd().get(i).getLun();
        if (lun!=null && lun.getLunId()!=null) {
          lun.setLunId(conn.getVnxId(lun.getLunId()));
        }
      } 
    }
    if (param.getLunCreate()!=null && param.getLunCreate().size()>0) {
      for(int i=0; i<param.getLunCreate().size(); i++) {
        LunCreate lun = param.getLunCreate().get(i);
        if (lun!=null && lun.getLunParameters()!=null && lun.getLunParameters().getPool()!=null 
            && lun.getLunParameters().getPool().getId()!=null) {
          lun.getLunParameters().getPool().setId(conn.getVnxId(lun.getLunParameters().getPool().getId()));
        }
      } 
    }
    // Only a modify param carries the remove, delete and modify lists, so the cast is guarded by
    // instanceof; a plain create param stops after the two lists above.
    if (param instanceof EMCVNXLunGroupModifyParam) {
      EMCVNXLunGroupModifyParam paramModify = (EMCVNXLunGroupModifyParam)param;
      if (paramModify.getLunRemove()!=null && paramModify.getLunRemove().size()>0) {
        for(int i=0; i<paramModify.getLunRemove().size(); i++) {
          EMCVNXLun lun = paramModify.getLunRemove().get(i).getLun();
          if (lun!=null && lun.getLunId()!=null) {
            lun.setLunId(conn.getVnxId(lun.getLunId()));
          }
        } 
      }
      if (paramModify.getLunDelete()!=null && paramModify.getLunDelete().size()>0) {
        for(int i=0; i<paramModify.getLunDelete().size(); i++) {
          EMCVNXLun lun = paramModify.getLunDelete().get(i).getLun();
          if (lun!=null && lun.getLunId()!=null) {
            lun.setLunId(conn.getVnxId(lun.getLunId()));
          }
        } 
      }
      if (paramModify.getLunModify()!=null && paramModify.getLunModify().size()>0) {
        for(int i=0; i<paramModify.getLunModify().size(); i++) {
          LunModify lun = paramModify.getLunModify().get(i);
          if (lun!=null && lun.getLun().getLunId()!=null) {
            lun.getLun().setLunId(conn.getVnxId(lun.getLun().getLunId()));
          }
          // A lunModify entry may need both conversions, its LUN id above and its new pool id
          // here, each done only when that id is set.
          if (lun!=null && lun.getLunParameters()!=null && lun.getLunParameters().getPool()!=null 
              && lun.getLunParameters().getPool().getId()!=null) {
            lun.getLunParameters().getPool().setId(conn.getVnxId(lun.getLunParameters().getPool().getId()));
          }
        } 
      }
    }
  }
}
