package com.seldevel.ecx.emcvnxprovider.catalog.type;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class extends EMCVNXCatalogObjectWrapper class and using the EMCVNXLun in the json 
 * to hold the information returned by VNX server. 
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXCatalogLunWrapper extends EMCVNXCatalogObjectWrapper<EMCVNXLun> {

}
