package com.seldevel.ecx.emcvnxprovider.catalog.type;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRecoveryPoint;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class is used as generic wrapper to get the information returned by VNX server.
 * This class extends EMCVNXCatalogObjectsWrapper.
 *
 */

@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXCatalogRecoveryPointsWrapper extends EMCVNXCatalogObjectsWrapper<EMCVNXRecoveryPoint> {

}
