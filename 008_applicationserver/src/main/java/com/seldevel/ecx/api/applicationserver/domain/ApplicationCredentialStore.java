/*
 * Stores application credentials in the database through the DAO and converts stored records to
 * ApplicationCredential objects whose id is the record's numeric key as a string. Create and
 * update both keep instance names unique, write the record, then read it back by id so the caller
 * gets the stored state. String ids are parsed as longs, and a missing record becomes
 * ApplicationCredentialDoesNotExistException with the message "(id=<id>)". Listing and deleting by
 * app server both load every record and filter in memory.
 */
package com.seldevel.ecx.api.applicationserver.domain;

import com.seldevel.ecx.api.applicationserver.exception.ApplicationCredentialAlreadyExistException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationCredentialDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredential;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredentialCreateParams;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.ApplicationCredentialDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.ApplicationCredentialDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationCredentialStore {
		  
  @Autowired
  private ApplicationCredentialDAO applicationCredentialDAO;
  
  /**
   * Rejects the request before any write when a record with the same instance name already exists;
   * useForAllInstances defaults to false when not given, and appuser is set only when present.
   */
  public ApplicationCredential create(String appServerId, ApplicationCredentialCreateParams credentialCreateParams) {
    
	String instanceName = credentialCreateParams.getInstanceName();  
    ApplicationCredentialDTO dto = applicationCredentialDAO.readByName(instanceName);
    if(dto != null) {
    	throw new ApplicationCredentialAlreadyExistException(instanceName);
    }
    
    dto = new ApplicationCredentialDTO();
    dto.setAppServerId(appServerId);
    
    dto.setComment(credentialCreateParams.getComment());
    dto.setInstanceName(credentialCreateParams.getInstanceName());
    dto.setCredentialType(credentialCreateParams.getCredentialType());
    Boolean useForAllInstances = credentialCreateParams.getUseForAllInstances();
    if(useForAllInstances != null) {
    	dto.setUseForAllInstances(useForAllInstances);
    } else {
    	dto.setUseForAllInstances(false);
    }
    
    ObjWithHref appuser = credentialCreateParams.getAppuser();
    if(appuser != null) {
    	dto.setAppuser(appuser);
    }
    
    Long id = applicationCredentialDAO.create(dto);
    
    return read(id);
  }
  
  
  public ApplicationCredential read(Long id) {
	ApplicationCredentialDTO dto = readFromDB(id);
	return convertFromDTO(dto);
  }

  
  /**
   * The id is parsed with Long.parseLong, so a non-numeric id throws NumberFormatException rather
   * than the not-found exception.
   */
  public ApplicationCredential read(String id) {
	ApplicationCredentialDTO dto = readFromDB(id);
	return convertFromDTO(dto);
  }
  
  
  public List<ApplicationCredential> listAll() {
	List<ApplicationCredential> credentials = new ArrayList<>();
	List<ApplicationCredentialDTO> dtos = applicationCredentialDAO.listAll();
	for(ApplicationCredentialDTO dto : dtos) {
		ApplicationCredential credential = convertFromDTO(dto);
		credentials.add(credential);
	}
	return credentials;
  }
  
  
  /**
   * Filters the full list in memory by an exact, case-sensitive match of the app server id; no
   * match gives an empty list.
   */
  public List<ApplicationCredential> listByAppServer(String appServerId) {
		List<ApplicationCredential> credentials = new ArrayList<>();
		List<ApplicationCredentialDTO> dtos = applicationCredentialDAO.listAll();
		for(ApplicationCredentialDTO dto : dtos) {
			if(dto.getAppServerId().equals(appServerId)) {
				ApplicationCredential credential = convertFromDTO(dto);
				credentials.add(credential);
			}
		}
		return credentials;
  }
  
  
  /**
   * A record that does not exist is reported as ApplicationCredentialDoesNotExistException, e.g.
   * id "42" gives the message "(id=42)".
   */
  public void delete(String id) {
	try {
	  applicationCredentialDAO.delete(Long.parseLong(id));
	} catch(XSBRecordDoesNotExistException e) {
	  String msg = "(id=" + id + ")";
	  ApplicationCredentialDoesNotExistException ex = new ApplicationCredentialDoesNotExistException(msg);
	  throw ex;
	}
	
  }


  /**
   * Deletes every credential whose app server id equals the argument; when none match, nothing is
   * deleted and no exception is thrown.
   */
  public void deleteA(String appServerId) {
	
	List<ApplicationCredentialDTO> dtos = applicationCredentialDAO.listAll();
	for(ApplicationCredentialDTO dto : dtos) {
		if(dto.getAppServerId().equals(appServerId)) {
			applicationCredentialDAO.delete(dto.getId());
		}
	}
  }
  
  
  /**
   * Partial update: each field left null in the params keeps its stored value, and the id must
   * name an existing record or the not-found exception is thrown before any change.
   */
  public ApplicationCredential update(ApplicationCredentialCreateParams credentialParams) {
    String id = credentialParams.getId();
    ApplicationCredentialDTO tmp = readFromDB(id);

    if(credentialParams.getAppuser() != null) tmp.setAppuser(credentialParams.getAppuser());

    String credType = credentialParams.getCredentialType();
    if(credType != null) {
      tmp.setCredentialType(credType);
    }
    
    if(credentialParams.getInstanceName() !=null ) {
      ApplicationCredentialDTO existing = applicationCredentialDAO.readByName(credentialParams.getInstanceName());
      // Ids are compared as strings so that renaming a record to its own current name passes:
      // existing id 7 with tmp id 7 is the same record, while existing id 8 means another record
      // already holds the name.
      if(existing != null && !String.valueOf(existing.getId()).equals(String.valueOf(tmp.getId()))) {
        throw new ApplicationCredentialAlreadyExistException(credentialParams.getInstanceName());
      }
      tmp.setInstanceName(credentialParams.getInstanceName());
    }
    
    if(credentialParams.getComment() != null) {
      tmp.setComment(credentialParams.getComment());
    }  
    
    Boolean useForAllInstances = credentialParams.getUseForAllInstances();
    if(useForAllInstances != null) {
    	tmp.setUseForAllInstances(useForAllInstances);
    }
 
    applicationCredentialDAO.update(tmp);
    ApplicationCredential updated = read(id);
    return updated;
  }
  
  
  private ApplicationCredentialDTO readFromDB(String id) {
    return readFromDB(Long.valueOf(Long.parseLong(id)));
  }

  
  private ApplicationCredentialDTO readFromDB(Long id) {
    ApplicationCredentialDTO dto = null;
    try {
      dto = applicationCredentialDAO.read(id);
    } catch (XSBRecordDoesNotExistException e) {
      String msg = "(id=" + id + ")";
      ApplicationCredentialDoesNotExistException ex = new ApplicationCredentialDoesNotExistException(msg, e);
      throw ex;  
    }
    return dto;
  }
  
  private ApplicationCredential convertFromDTO(ApplicationCredentialDTO dto) {
	  ApplicationCredential credential = new ApplicationCredential();
	  credential.setAppServerId(dto.getAppServerId());
	  credential.setId(String.valueOf(dto.getId()));
	  credential.setInstanceName(dto.getInstanceName());
	  credential.setComment(dto.getComment());
	  credential.setCredentialType(dto.getCredentialType());
	  credential.setAppuser(dto.getAppuser());
	  credential.setUseForAllInstances(dto.isUseForAllInstances());
	  return credential; 
  }

}
