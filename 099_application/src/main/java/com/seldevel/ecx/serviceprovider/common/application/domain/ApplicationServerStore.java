/*
 * Converts between ApplicationServer objects and ApplicationServerDTO rows and passes them to
 * ApplicationServerDAO. Every read goes through readFromDB, which turns a missing record into
 * ApplicationServerDoesNotExistException, then through convertFromDTO. Writes go through
 * convertToDTO, which starts from the stored row when the object has an id, so columns it does not
 * copy keep their values. init must run before any read or list, because the shared ObjectMapper
 * is created there and convertFromDTO uses it whenever a reference field is not already of the
 * target type.
 */
package com.seldevel.ecx.serviceprovider.common.application.domain;

import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredential;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationOpProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.type.KeyWithHref;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.ApplicationCredentialDTO;
import com.syncsort.dp.xsb.persistence.dto.ApplicationServerDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationServerStore {

  @Autowired
  private ApplicationServerDAO applicationServerDAO;

  private ObjectMapper om;

  public void init() {
    om = new ObjectMapper();
    // Stored reference values that carry extra properties still convert; the extra properties are
    // dropped.
    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  public void destroy() {

  }

  /**
   * The DAO returns only the new id, so the server is read back to return the stored state with
   * its id filled in.
   */
  public ApplicationServer create(ApplicationServer appServer) {
    ApplicationServerDTO dto = convertToDTO(appServer);
    Long id = applicationServerDAO.create(dto);
    return read(id.toString());
  }

  /**
   * With an id set, convertToDTO loads the existing row first, so an unknown id throws before the
   * DAO update, and logicalDelete, which is not copied, keeps its stored value.
   */
  public void update(ApplicationServer appServer) {
    ApplicationServerDTO dto = convertToDTO(appServer);
    applicationServerDAO.update(dto);
  }

  public ApplicationServer read(String id) {
    ApplicationServerDTO dto = readFromDB(id);
    return convertFromDTO(dto);
  }

  /**
   * One DAO read per id in iteration order; the first missing id throws and no partial list is
   * returned, and an empty collection gives an empty list.
   */
  public List<ApplicationServer> read(Collection<String> ids) {
    List<ApplicationServer> appServers = new ArrayList<ApplicationServer>();
    for (String id : ids) {
      ApplicationServerDTO dto = readFromDB(id);
      ApplicationServer appServer = convertFromDTO(dto);
      appServers.add(appServer);
    }
    return appServers;
  }

  public void delete(String id) {
    try {
      // Long.parseLong throws NumberFormatException for a non-numeric id before the DAO is called.
      applicationServerDAO.delete(Long.parseLong(id));
    } catch (XSBRecordDoesNotExistException e) {
      String msg = "id (" + id.toString() + ")";
      ApplicationServerDoesNotExistException ex = new ApplicationServerDoesNotExistException(msg, e);
      throw ex;
    }
  }

  public void deleteNow(String id) {
    try {
      applicationServerDAO.deleteNow(Long.parseLong(id));
    } catch (XSBRecordDoesNotExistException e) {
      String msg = "id (" + id.toString() + ")";
      ApplicationServerDoesNotExistException ex = new ApplicationServerDoesNotExistException(msg, e);
      throw ex;
    }
  }

  /**
   * No filtering here; listDeleted works from the same DAO list and keeps only the entries flagged
   * as logically deleted.
   */
  public List<ApplicationServer> listAll() {
    List<ApplicationServer> appServers = new ArrayList<ApplicationServer>();
    List<ApplicationServerDTO> dtos = applicationServerDAO.listAll();

    for (ApplicationServerDTO dto : dtos) {
      ApplicationServer appServer = convertFromDTO(dto);
      appServers.add(appServer);
    }
    return appServers;
  }

  public List<ApplicationServer> listDeleted() {
    List<ApplicationServer> appServers = new ArrayList<ApplicationServer>();
    List<ApplicationServerDTO> dtos = applicationServerDAO.listAll();

    for (ApplicationServerDTO dto : dtos) {
      if (dto.isLogicalDelete()) {
        ApplicationServer appServer = convertFromDTO(dto);
        appServers.add(appServer);
      }
    }
    return appServers;
  }

  private ApplicationServerDTO readFromDB(String id) {
    // Parses first, so a non-numeric id throws NumberFormatException rather than the
    // does-not-exist exception.
    return readFromDB(Long.valueOf(Long.parseLong(id)));
  }

  private ApplicationServerDTO readFromDB(Long id) {
    ApplicationServerDTO dto = null;
    try {
      dto = applicationServerDAO.read(id);
    } catch (XSBRecordDoesNotExistException e) {
      String msg = "id (" + id.toString() + ")";
      ApplicationServerDoesNotExistException ex = new ApplicationServerDoesNotExistException(msg, e);
      throw ex;
    }

    return dto;
  }

  private ApplicationServer convertFromDTO(ApplicationServerDTO dto) {
    ApplicationServer appServer = new ApplicationServer();

    appServer.setName(dto.getName());
    appServer.setHostAddress(dto.getHostAddress());
    String applicationType = dto.getApplicationType();
    appServer.setApplicationType(applicationType);
    appServer.setApplicationTypes(dto.getApplicationTypes());

    // A null port leaves the bean at 0, the value convertToDTO treats as unset.
    Integer port = dto.getPortNumber();
    if (port != null) {
      appServer.setPortNumber(port.intValue());
    }
    appServer.setCatalogEligible(dto.getCatalogEligible());
    appServer.setComment(dto.getComment());
    appServer.setServerType(dto.getServerType());
    appServer.setOsType(dto.getOsType());

    appServer.setId(String.valueOf(dto.getId()));
    appServer.setVsphereId(dto.getVsphereId());
    appServer.setUseKeyAuthentication(dto.getUseKeyAuthentication());
    appServer.setLogicalDelete(dto.isLogicalDelete());
    // The DTO's reference fields may hold either the typed object or another shape; the typed one
    // is used as is, and anything else is converted with Jackson into the target class.
    if (dto.getOsKey() instanceof KeyWithHref) {
      appServer.setOskey((KeyWithHref) dto.getOsKey());
    } else {
      appServer.setOskey(om.convertValue(dto.getOsKey(), KeyWithHref.class));
    }
    if (dto.getOsUser() instanceof ObjWithHref) {
      appServer.setOsuser((ObjWithHref) dto.getOsUser());
    } else {
      appServer.setOsuser(om.convertValue(dto.getOsUser(), ObjWithHref.class));
    }
    if (dto.getCertificate() instanceof ObjWithHref) {
      appServer.setCertificate((ObjWithHref) dto.getCertificate());
    } else {
      appServer.setCertificate(om.convertValue(dto.getCertificate(), ObjWithHref.class));
    }
    // A null flag leaves the primitive at false.
    Boolean useCACertificate = dto.getUseCACertificate();
    if (useCACertificate != null) {
      appServer.setUseCACertificate(useCACertificate);
    }

    // Every server read through this store is marked as an application and not a script.
    appServer.setApplication(true);
    appServer.setScript(false);

    Object opProperties = dto.getOpProperties();
    if (opProperties instanceof ApplicationOpProperties) {
      appServer.setOpProperties(dto.getOpProperties());
    } else {
      appServer
          .setOpProperties(om.convertValue(dto.getOpProperties(), ApplicationOpProperties.class));
    }

    // The bean always receives a list, empty when the DTO has no credentials.
    List<ApplicationCredential> creds = new ArrayList<ApplicationCredential>();
    if(dto.getAppCredentials() != null) {
    	for (ApplicationCredentialDTO credDto : dto.getAppCredentials()) {
    		ApplicationCredential credential = new ApplicationCredential();
    		credential.setAppServerId(credDto.getAppServerId());
    		credential.setId(String.valueOf(credDto.getId()));
    		credential.setInstanceName(credDto.getInstanceName());
    		credential.setComment(credDto.getComment());
    		credential.setCredentialType(credDto.getCredentialType());
    		if (credDto.getAppuser() instanceof ObjWithHref) {
    			credential.setAppuser(credDto.getAppuser());
    		} else {
    			credential.setAppuser(om.convertValue(credDto.getAppuser(), ObjWithHref.class));
    		}
    		credential.setUseForAllInstances(credDto.isUseForAllInstances());
    		creds.add(credential);
    	}
    }
    appServer.setAppCredentials(creds);

    return appServer;
  }

  private ApplicationServerDTO convertToDTO(ApplicationServer appServer) {
    ApplicationServerDTO dto;
    // A null or empty id starts a fresh DTO, while any other id loads the stored row so unmapped
    // columns survive; a missing row throws ApplicationServerDoesNotExistException.
    if (appServer.getId() == null || appServer.getId().isEmpty())
      dto = new ApplicationServerDTO();
    else
      dto = readFromDB(Long.valueOf(Long.parseLong(appServer.getId())));

    dto.setName(appServer.getName());
    dto.setHostAddress(appServer.getHostAddress());
    int portNumber = appServer.getPortNumber();
    // Zero is skipped, so updating a server stored with port 1521 using a bean port of 0 keeps
    // 1521, and a new DTO keeps its own default.
    if (portNumber != 0) {
      dto.setPortNumber(portNumber);
    }
    
    dto.setApplicationType(appServer.getApplicationType());
    dto.setApplicationTypes(appServer.getApplicationTypes());
    dto.setCatalogEligible(appServer.getCatalogEligible());
    dto.setComment(appServer.getComment());
    dto.setServerType(appServer.getServerType());
    dto.setOsType(appServer.getOsType());

    if (appServer.getId() != null && !appServer.getId().isEmpty()) {
      dto.setId(Long.valueOf(appServer.getId()));
    }

    dto.setVsphereId(appServer.getVsphereId());
    dto.setUseKeyAuthentication(appServer.getUseKeyAuthentication());
    dto.setOsKey(appServer.getOskey());
    dto.setOsUser(appServer.getOsuser());
    dto.setCertificate(appServer.getCertificate());
    // Written unconditionally, so a bean with false overwrites a stored true.
    dto.setUseCACertificate(appServer.getUseCACertificate());
    dto.setOpProperties(appServer.getOpProperties());
    
    // The credential list is rebuilt from the bean; credentials with a null or empty id get no DTO
    // id, and a null bean list stores an empty one.
    List<ApplicationCredentialDTO> credDtos = new ArrayList<ApplicationCredentialDTO>();
    if(appServer.getAppCredentials() != null) {
    	for (ApplicationCredential cred : appServer.getAppCredentials()) {
    		ApplicationCredentialDTO credDto = new ApplicationCredentialDTO();
    		credDto.setAppServerId(cred.getAppServerId());
    		if (cred.getId() != null && !cred.getId().isEmpty()) {
    			credDto.setId(Long.valueOf(cred.getId()));
    		}
    		credDto.setInstanceName(cred.getInstanceName());
    		credDto.setComment(cred.getComment());
    		credDto.setCredentialType(cred.getCredentialType());
    		credDto.setAppuser(cred.getAppuser());
    		credDto.setUseForAllInstances(cred.getUseForAllInstances());
    		credDtos.add(credDto);
    	}
    }
    dto.setAppCredentials(credDtos);
    
    return dto;
  }
}
