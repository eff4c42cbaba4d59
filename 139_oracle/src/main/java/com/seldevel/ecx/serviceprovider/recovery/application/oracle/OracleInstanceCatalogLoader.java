/*
 * Oracle instance catalog loader that turns off group support, having no group API path, and
 * shortens catalog instance ids by removing an "oraclehome." or "instance." prefix.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.oracle;

import com.seldevel.ecx.serviceprovider.recovery.application.InstanceCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

public class OracleInstanceCatalogLoader extends InstanceCatalogLoader {
    private static final String ORACLEHOME_ID_PREFIX = "oraclehome.";
    private static final String INSTANCE_ID_PREFIX = "instance.";
    
    public OracleInstanceCatalogLoader(Catalog.ApplicationInstance catalogInstance) {
        super(catalogInstance);
    }
    
    @Override
    public boolean supportsGroup() {
        return false;
    }
    
    @Override
    public String getGroupApiPath() {
        return null;
    }    
    
    // Remove oraclehome or instance prefix from id, keeping the part up to the next dot.
    
	@Override
    public String formatId() {
        final String id = getCatalogInstance().getId();
        if (id.startsWith(ORACLEHOME_ID_PREFIX)) {
            // For example, "oraclehome.h1.x" gives "h1": the substring starts after the prefix and
            // ends at the first dot after it.
            return id.substring(ORACLEHOME_ID_PREFIX.length(), id.indexOf('.', ORACLEHOME_ID_PREFIX.length()));
        } 
        else
        if (id.startsWith(INSTANCE_ID_PREFIX)) {
            // Ids that match neither prefix fall through and are returned unchanged.
            return id.substring(INSTANCE_ID_PREFIX.length(), id.indexOf('.', INSTANCE_ID_PREFIX.length()));
        } 
        else
            return id;
    }
}
