/*
 * Maps application servers between the domain object and the persistence DTO, and wraps site
 * lookups. Reads go through readFromDB, which turns a missing record into
 * ApplicationServerDoesNotExistException, and then through convertFromDTO. Writes go through
 * convertToDTO, which starts from the stored record when the server already has an id. Both
 * conversions resolve the site name through getSiteName, so every read, list, create and update
 * also reads the site. Each of them fails with ApplicationServerSiteDoesNotExistException when the
 * site id does not parse or has no record. Fields are injected, so a container must wire
 * ApplicationServerDAO and SiteDAO before use.
 */
package com.seldevel.ecx.api.applicationserver.domain;

import com.seldevel.ecx.api.applicationserver.exception.ApplicationServerDefaultSiteDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationServerDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationServerSiteDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.type.ApplicationCredential;
import com.syncsort.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.ApplicationCredentialDTO;
import com.syncsort.dp.xsb.persistence.dto.ApplicationServerDTO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationServerStore {

    @Autowired private ApplicationServerDAO applicationServerDAO;
    @Autowired private SiteDAO siteDAO;

    /**
     * Returns the id of the first listed site whose default flag is true; a null flag counts as
     * false, and when no site qualifies, including an empty site list, it throws
     * ApplicationServerDefaultSiteDoesNotExistException.
     */
    public String getDefaultSiteId() {
    	List<SiteDTO> dtos = siteDAO.listAll();
    	for (SiteDTO dto: dtos) {
    		if ((dto.getDefaultSite() != null) && ((boolean)dto.getDefaultSite() == true)) {
    			return String.valueOf(dto.getId());
    		}
    	}
    	throw new ApplicationServerDefaultSiteDoesNotExistException("");
    }

    /**
     * An id that is not a number and an id with no record both become the same site-does-not-exist
     * exception, carrying the original message and cause and the raw id as its parameter.
     */
    public String getSiteName(String siteId) {
    	try {
    		SiteDTO site = (SiteDTO) siteDAO.read(Long.parseLong(siteId));
    		return site.getSiteName();
    	} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
    		ApplicationServerSiteDoesNotExistException ex = new ApplicationServerSiteDoesNotExistException(e.getMessage(), e);
    		ex.setParams(new String[] {siteId});
    		throw ex;
    	}
    }

    /**
     * Reads the site only to check it exists: it returns normally when the record exists and
     * otherwise throws the same exception as getSiteName.
     */
    public void verifySite(String siteId) {
    	try {
    		siteDAO.read(Long.parseLong(siteId));
    		return;
    	} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
    		ApplicationServerSiteDoesNotExistException ex = new ApplicationServerSiteDoesNotExistException(e.getMessage(), e);
    		ex.setParams(new String[] {siteId});
    		throw ex;
    	}
    }

    public ApplicationServer create(ApplicationServer appServer) {
        ApplicationServerDTO dto = convertToDTO(appServer);
        // The DAO returns the new key as an Object, cast to Long here; the record is then read
        // back so the result carries the stored id, the looked-up site name and any defaulted
        // port.
        Long id = (Long) applicationServerDAO.create(dto);
        return read(id.toString());
    }

    /**
     * Because convertToDTO loads the stored record first, an unknown id fails with
     * ApplicationServerDoesNotExistException before anything is written, and a port of 0 keeps the
     * stored port.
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
     * An id that does not parse throws NumberFormatException unchanged; only a missing record is
     * mapped to ApplicationServerDoesNotExistException.
     */
    public void delete(String id) {
        try {
            applicationServerDAO.delete(Long.parseLong(id));
        } catch (XSBRecordDoesNotExistException e) {
            String msg = "id (" + id.toString() + ")";
            ApplicationServerDoesNotExistException ex = new ApplicationServerDoesNotExistException(msg, e);
            throw ex;
        }
    }

    /**
     * Each entry is converted with its own site lookup, so one server pointing at a missing site
     * makes the whole listing throw.
     */
    public List<ApplicationServer> listAll() {
        List<ApplicationServer> appServers = new ArrayList<ApplicationServer>();

        List<ApplicationServerDTO> dtos = applicationServerDAO.listAll();
        for (ApplicationServerDTO dto: dtos) {
            ApplicationServer appServer = convertFromDTO(dto);
            appServers.add(appServer);
        }
        return appServers;
    }

    private ApplicationServerDTO readFromDB(String id) {
        return readFromDB(Long.parseLong(id));
    }

    private ApplicationServerDTO readFromDB(Long id) {
        ApplicationServerDTO dto = null;
        try {
            dto = (ApplicationServerDTO)applicationServerDAO.read(id);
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
        Integer port = dto.getPortNumber();
        // A stored port of null or 0 is replaced on read with 22 when the type is oracle in any
        // letter case, and with 1433 otherwise; e.g. type ORACLE with port 0 reads back as 22.
        if (port == null || port == 0) {
        	if (applicationType.equalsIgnoreCase("oracle")) {
            	port = 22;	
            } else {
            	port = 1433;
            }
        }
        appServer.setPortNumber(port);
        appServer.setCatalogEligible(dto.getCatalogEligible());
        appServer.setComment(dto.getComment());
        appServer.setServerType(dto.getServerType());
        appServer.setOsType(dto.getOsType());
        appServer.setId(String.valueOf(dto.getId()));
        appServer.setSiteId(dto.getSiteId());
        // The site name comes from the site table at read time, not from the stored DTO.
        appServer.setSiteName(getSiteName(dto.getSiteId()));
        appServer.setVsphereId(dto.getVsphereId());
        
        appServer.setUseKeyAuthentication(dto.getUseKeyAuthentication());
        appServer.setOskey((com.syncsort.dp.xsb.commons.type.KeyWithHref) dto.getOsKey());
        appServer.setOsuser((com.syncsort.dp.xsb.commons.type.ObjWithHref) dto.getOsUser());

        List<ApplicationCredential> creds = new ArrayList<ApplicationCredential>();
        // The domain object is always given a list, which is empty when no credentials are stored.
        if (dto.getAppCredentials() != null) {
            for (ApplicationCredentialDTO credDto: dto.getAppCredentials()) {
                ApplicationCredential credential = new ApplicationCredential();
                credential.setAppServerId(credDto.getAppServerId());
                credential.setId(String.valueOf(credDto.getId()));
                credential.setInstanceName(credDto.getInstanceName());
                credential.setComment(credDto.getComment());
                credential.setCredentialType(credDto.getCredentialType());
                credential.setAppuser((com.syncsort.dp.xsb.commons.type.ObjWithHref) credDto.getAppuser());
                credential.setUseForAllInstances(credDto.isUseForAllInstances());
                creds.add(credential);
            }
        }
        appServer.setAppCredentials(creds);

        return appServer;
    }

    private ApplicationServerDTO convertToDTO(ApplicationServer appServer) {
        ApplicationServerDTO dto;
        // A server without an id starts from a blank DTO; one with an id starts from its stored
        // record, so fields not copied below keep their stored values.
        if (appServer.getId() == null) {
            dto =  new ApplicationServerDTO();
        } else {
            dto = (ApplicationServerDTO)readFromDB(Long.parseLong(appServer.getId()));
        }
        dto.setName(appServer.getName());
        dto.setHostAddress(appServer.getHostAddress());
        int portNumber = appServer.getPortNumber();
        // Port 0 is not written, so on an update the stored port stays; e.g. stored 5000 with
        // incoming 0 keeps 5000, while on create the port stays unset and is defaulted on read.
        if (portNumber != 0) {
            dto.setPortNumber(portNumber);
        }
        dto.setApplicationType(appServer.getApplicationType());
        dto.setCatalogEligible(appServer.getCatalogEligible());
        dto.setComment(appServer.getComment());
        dto.setServerType(appServer.getServerType());
        dto.setOsType(appServer.getOsType());
        if (appServer.getId() != null && !appServer.getId().isEmpty()) {
            dto.setId(Long.valueOf(appServer.getId()));
        }
        dto.setSiteId(appServer.getSiteId());
        // The site name is looked up from siteId, so a missing site stops the write here.
        dto.setSiteName(getSiteName(appServer.getSiteId()));
        dto.setVsphereId(appServer.getVsphereId());

        dto.setUseKeyAuthentication(appServer.getUseKeyAuthentication());
        dto.setOsKey(appServer.getOskey());
        dto.setOsUser(appServer.getOsuser());

        // The credential list is rebuilt from the domain object and replaces the stored one as a
        // whole; a credential with a null or empty id gets no id set.
        List<ApplicationCredentialDTO> credDtos = new ArrayList<ApplicationCredentialDTO>();
        if (appServer.getAppCredentials() != null) {
            for (ApplicationCredential cred: appServer.getAppCredentials()) {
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
