package com.seldevel.ecx.emcvnxprovider.catalog.type;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class extends EMCVNXCatalogObjectVersionsWrapper and using the EMCVNXSnapshot in the json 
 * to hold the information returned by VNX server. 
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXCatalogSnapshotVersionsWrapper extends EMCVNXCatalogObjectVersionsWrapper<EMCVNXSnapshot> {

}
