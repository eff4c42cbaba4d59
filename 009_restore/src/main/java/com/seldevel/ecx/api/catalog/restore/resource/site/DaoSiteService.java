/*
 * Resolves a site id to a display name by reading the site record through SiteDAO. When the record
 * is missing, either as a null result or as a not-exists exception, it returns the translated
 * unnamed-site text instead of failing.
 */
package com.seldevel.ecx.api.catalog.restore.resource.site;

import com.syncsort.dp.xsb.commons.translation.Translatable;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements {@link SiteService} using SiteDAO to obtain information about sites
 */
@Component
public class DaoSiteService implements SiteService {

    private final SiteDAO siteDAO;
    private final Translator translator;

    @Autowired
    public DaoSiteService(SiteDAO siteDAO, Translator translator) {
        this.siteDAO = Objects.requireNonNull(siteDAO);
        this.translator = Objects.requireNonNull(translator);
    }

    @Override
    public String findName(long id) {
        // Both absence cases give the same placeholder text, so an unknown site id never surfaces
        // as an exception to callers such as the resource assemblers and link factories.
        try {
            SiteDTO siteDTO = siteDAO.read(id);
            if (siteDTO == null) {
                return translator.translate(unnamedSite());
            }
            return siteDTO.getName();
        } catch (XSBRecordDoesNotExistException e) {
            return translator.translate(unnamedSite());
        }
    }

    /**
     * The Translatable key used for the placeholder name; each call returns a new lambda that
     * yields the same key.
     */
    public static Translatable unnamedSite() {
        return () -> "SITE_UNNAMED";
    }

}
