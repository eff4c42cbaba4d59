/*
 * Supplies the diff machinery for option associations. createService returns the same injected
 * diff service on each call, while createResolver builds a new OptionsDiffResolver from the stored
 * change resolver and release each time.
 */
package com.seldevel.ecx.resource.association.option.diff;

import com.seldevel.ecx.resource.association.diff.DiffResolver;
import com.seldevel.ecx.resource.association.diff.DiffService;
import com.seldevel.ecx.resource.association.diff.DiffServiceFactory;
import com.seldevel.ecx.resource.association.diff.Release;
import com.seldevel.ecx.resource.association.option.change.OptionsChangeResolver;
import com.seldevel.ecx.resource.association.option.diff.service.OptionsDiffService;
import com.seldevel.ecx.resource.association.option.persistence.OptionAssociationDTO;

public class OptionsDiffServiceFactory implements DiffServiceFactory<OptionAssociationDTO, OptionsDiff> {

    private final OptionsDiffService diffService;
    private final OptionsChangeResolver optionsChangeResolver;
    private final Release release;

    public OptionsDiffServiceFactory(OptionsDiffService diffService, OptionsChangeResolver optionsChangeResolver, Release release) {
        this.diffService = diffService;
        this.optionsChangeResolver = optionsChangeResolver;
        this.release = release;
    }

    @Override
    public DiffService<OptionsDiff> createService() {
        // No new service is built, so callers share this single instance.
        return diffService;
    }

    @Override
    public DiffResolver<OptionAssociationDTO, OptionsDiff> createResolver() {
        // Each resolver shares the same change resolver and release, so the resolvers created here
        // differ only in identity.
        return new OptionsDiffResolver(optionsChangeResolver, release);
    }

}
