package com.seldevel.ecx.emcvnxprovider.catalog.type;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class extends EMCVNXCatalogObjectWrapper class and using the EMCVNXFileSystem in the json 
 * to hold the information returned by VNX server. 
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXCatalogFileSystemWrapper extends EMCVNXCatalogObjectWrapper<EMCVNXFileSystem> {

}
