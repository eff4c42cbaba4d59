/*
 * Wraps a protection catalog context built over the "recovery" catalog provider. It persists DTOs
 * after stamping each with a recovery time, deletes them by primary-key filter, and forwards
 * updates of mapped host keys and the permanent flag.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.RecoveryInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

import java.util.Collection;
import java.util.List;

public class RecoveryCatalog {
    private ProtectionCatalogProviderContext catalog;

    public RecoveryCatalog(final CatalogFactory catalogFactory, final JobsessionContext jc) {
        // The provider returned for "recovery" must be a RecoveryVmwareCatalogProvider, or this
        // cast throws ClassCastException.
        catalog = new ProtectionCatalogProviderContext(((RecoveryVmwareCatalogProvider)catalogFactory.getCatalog("recovery", null).connect(null)), jc, null);
    }
 
    /**
     * An empty collection returns 0 without a persist call; otherwise every element is stamped and
     * persisted in one batch.
     */
    public int catalog(final Collection<? extends DTOProviderBase> list) {
    	if (!list.isEmpty()) {
    		setRecoveryTime(list);
	        final DTOProviderBase[] array = list.toArray(new DTOProviderBase[list.size()]);
			catalog.persistProviderObjects(null, null, array);
    	}
        return list.size();
    }

    public void setRecoveryTime(final Collection<? extends DTOProviderBase> list) {
        // One timestamp is shared by every DTO in the batch.
        final Long time = new Long(System.currentTimeMillis());
        for (final DTOProviderBase dto : list) {
            RecoveryInfo recoveryInfo = dto.getRecoveryInfo();
            
            // A DTO without recovery info gets a new one, so every element ends up with a recovery
            // time.
            if (recoveryInfo == null) {
            	recoveryInfo = new RecoveryInfo();
            }

            recoveryInfo.setRecoveryTime(time);
            dto.setRecoveryInfo(recoveryInfo);
        }
    }

    public <Type extends DTOProviderBase> void remove(final Type dto) {
        // Builds a "pk = <primary key>" filter and deletes with the BASEANDVERSION criteria.
        final List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", dto.getPrimaryKey());
        final String filter = ApiFilterUtils.getFilterString(filterSpecs);

        catalog.delete(dto, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }

    /**
     * Issues one delete call per object.
     */
    public <Type extends DTOProviderBase> void remove(final Collection<Type> objects) {
        for (final DTOProviderBase dto : objects) {
            remove(dto);
        }
    }
    
    public <Type extends DTOProviderBase> void updateMappedHostPks(final Type object, final List<String> mappedHostPks) {
    	catalog.updateMappedHostPks(object, mappedHostPks);
    }
    
    public <Type extends DTOProviderBase> void updateIsPermanent(final Type object, final boolean isPermanent) {
    	catalog.updateIsPermanent(object, isPermanent);
    }
}
