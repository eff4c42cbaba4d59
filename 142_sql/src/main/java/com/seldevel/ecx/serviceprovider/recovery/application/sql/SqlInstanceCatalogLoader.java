/*
 * Gives the SQL answers for loading an application instance from the catalog: instances support
 * database groups, groups are looked up through a fixed API path, and formatId shortens prefixed
 * catalog ids.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.recovery.application.InstanceCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

public class SqlInstanceCatalogLoader extends InstanceCatalogLoader {

  private static final String INSTANCE_ID_PREFIX = "instance.";

  public SqlInstanceCatalogLoader(Catalog.ApplicationInstance catalogInstance) {
    super(catalogInstance);
  }

  @Override
  public boolean supportsGroup() {
    return true;
  }

  @Override
  public String getGroupApiPath() {
    return "/api/application/sql/databasegroup";
  }

  @Override
  public String formatId(){
    String id = getCatalogInstance().getId();
    // An id such as "instance.abc.def" yields "abc". A prefixed id with no further dot
    // yields everything after the prefix.
    if(id.startsWith(INSTANCE_ID_PREFIX)){
      // Starting the search at the prefix length skips the dot that ends the prefix itself.
      int end = id.indexOf('.',INSTANCE_ID_PREFIX.length());
      return id.substring(INSTANCE_ID_PREFIX.length(), end < 0 ? id.length() : end);
    }
    return id;
  }
}
