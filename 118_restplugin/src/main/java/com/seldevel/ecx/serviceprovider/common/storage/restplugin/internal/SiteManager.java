package com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.SiteDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.DefaultSiteNotFoundException;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Manages the departmental sites
 *
 * @see SiteDAO
 */
public class SiteManager {

    private final SiteDAO dao;

    /**
     * Constructor
     *
     * @param siteDao a non-null instance of {@link SiteDAO}
     */
    @Autowired
    public SiteManager(SiteDAO siteDao) {
        this.dao = Objects.requireNonNull(siteDao);
    }

    /**
     * Verifies if a departmental site exist
     *
     * @param siteId the site identifier; a non-numeric value counts as a missing site
     * @throws SiteDoesNotExistException
     */
    public void verifySite(String siteId) {
        // A non-numeric id such as "abc" is turned into the same SiteDoesNotExistException as a
        // missing record, so callers need to handle only one exception type.
        try {
            findById(Long.parseLong(siteId));
        } catch (NumberFormatException e) {
            throw siteNotFoundException(siteId, e);
        }
    }

    /**
     * The parameters carry the site id as given, and the message is taken from the cause.
     */
    private SiteDoesNotExistException siteNotFoundException(String siteId, RuntimeException e) {
        SiteDoesNotExistException ex = new SiteDoesNotExistException(e.getMessage(), e);
        ex.setParams(new String[]{siteId});
        return ex;
    }

    /**
     * Extracts the site id from the {@link StorageCreateParams} passed in
     *
     * @param storageCreateParams may be null, in which case the default site is used
     * @return a valid site id
     */
    public long extractSiteId(StorageCreateParams storageCreateParams) {
        // A null argument or a null site id falls back to the default site without any validation.
        // Otherwise the id is verified first, so the parse below cannot fail.
        if (storageCreateParams == null || storageCreateParams.getSiteId() == null) {
            return getDefaultSiteId();
        }
        verifySite(storageCreateParams.getSiteId());
        return Long.valueOf(storageCreateParams.getSiteId());
    }

    private SiteDTO findById(long id) {
        try {
            return dao.read(id);
        } catch (XSBRecordDoesNotExistException e) {
            throw siteNotFoundException(String.valueOf(id), e);
        }
    }

    /**
     * Fetches the default department site id
     *
     * @return the default site identifier
     * @throws DefaultSiteNotFoundException
     */
    public long getDefaultSiteId() {
        // The first site flagged as default in list order wins, and a null flag counts as not
        // default. A null list, an empty list or no flagged site all throw
        // DefaultSiteNotFoundException.
        List<SiteDTO> dtos = dao.listAll();
        if (dtos != null) {
            for (SiteDTO dto :
                    dtos) {
                if (dto.getDefaultSite() != null
                        && dto.getDefaultSite()) {
                    return dto.getId();
                }
            }
        }
        throw new DefaultSiteNotFoundException();
    }

    /**
     * Finds the site name by a given unique identifier
     *
     * @param siteId a valid unique site identifier
     * @return the name of the site found
     */
    public String findSiteNameById(long siteId) {
        // Throws SiteDoesNotExistException when no site has this id.
        SiteDTO site = findById(siteId);
        return site.getSiteName();
    }
}
