package com.seldevel.ecx.vadp.service.site;

import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A class to manage Sites.
 */
public class SiteManager {
    private final SiteDAO dao;

    /**
     * Create a {@link SiteManager} with the given {@link SiteDAO}.
     *
     * @param dao the {@link SiteDAO} to use in this {@link SiteManager}
     */
    @Autowired
    public SiteManager(SiteDAO dao) {
        this.dao = Objects.requireNonNull(dao);
    }

    /**
     * Whether the given identifier identifies a valid site.
     * @param id the identifier to check
     *
     * @return {@code true} when the identifier identifies a valid site. {@code false} otherwise.
     */
    public boolean isValidSiteId(long id) {
        // A null result and XSBRecordDoesNotExistException both count as no such site. Any other
        // exception from the DAO propagates to the caller.
        try {
            SiteDTO siteDTO = dao.read(id);

            if (siteDTO == null) {
                return false;
            }
        } catch (XSBRecordDoesNotExistException e) {

            return false;
        }

        return true;
    }

    /**
     * Find the default site in the system.
     *
     * @return the default site in the system.
     */
    public Optional<SiteDTO> findDefaultSite() {
        // Returns the first site flagged as default in listAll order, or empty when none is
        // flagged.
        return dao.listAll().stream()
                .filter(dto -> dto.getDefaultSite() == Boolean.TRUE)
                .findFirst();
    }
}
