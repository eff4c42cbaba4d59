/*
 * Checks registration input in two stages. validate runs on the request: it needs a non-blank IP
 * address and identity id, then either fills in the default site or rejects an unknown site id.
 * assertNotRegistered runs on an Installation built from a ping, and rejects a proxy whose
 * instance id or hostname is already stored in the repository.
 */
package com.seldevel.ecx.vadp.service.impl;

import com.seldevel.ecx.vadp.common.domain.RegistrationRequest;
import com.seldevel.ecx.vadp.common.error.DuplicateHostnameException;
import com.seldevel.ecx.vadp.common.error.DuplicateVadpException;
import com.seldevel.ecx.vadp.common.error.InvalidSiteException;
import com.seldevel.ecx.vadp.common.error.MissingRegistrationDetailsException;
import com.seldevel.ecx.vadp.repository.VadpRepository;
import com.seldevel.ecx.vadp.service.site.SiteManager;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

public class RegistrationValidator {
    private final VadpRepository repository;
    private final SiteManager siteManager;

    @Autowired
    public RegistrationValidator(VadpRepository repository, SiteManager siteManager) {
        this.repository = Objects.requireNonNull(repository);
        this.siteManager = Objects.requireNonNull(siteManager);
    }

    public void validate(RegistrationRequest request) {
        // Fields are checked in order, so only the first missing one is reported.
        if (isMissing(request.getIpAddress())) {
            throw missingDetailsExceptionFor(MissingRegistrationDetailsException.Field.IP_ADDRESS);
        }

        if (isMissing(request.getIdentityId())) {
            throw missingDetailsExceptionFor(MissingRegistrationDetailsException.Field.IDENTITY_ID);
        }

        // This mutates the caller's request, which then carries the default site id. If there is
        // no default site, the request is rejected as an invalid site.
        if (request.getSiteId() == null) {
            final SiteDTO defaultSite = siteManager.findDefaultSite().orElseThrow(InvalidSiteException::new);
            request.setSiteId(defaultSite.getId());
        } else if (!siteManager.isValidSiteId(request.getSiteId())) {
            throw new InvalidSiteException();
        }
    }

    /**
     * Uses toString, so any type works. For example, "   " counts as missing, as does null.
     */
    private static boolean isMissing(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    private static MissingRegistrationDetailsException missingDetailsExceptionFor(MissingRegistrationDetailsException.Field
            field) {
        return MissingRegistrationDetailsException.forField(field);
    }

    public void assertNotRegistered(Installation installation) {
        // The instance id is checked first, so a proxy matching both fields is reported as a
        // duplicate VADP rather than a duplicate hostname. The hostname may be the raw IP when
        // reverse lookup failed, and it is compared as-is.
        if (repository.existsWithInstanceId(installation.getInstanceId())) {
            throw new DuplicateVadpException();
        }

        if (repository.existsWithHostname(installation.getHostname())) {
            throw DuplicateHostnameException.forHostname(installation.getHostname());
        }
    }
}
