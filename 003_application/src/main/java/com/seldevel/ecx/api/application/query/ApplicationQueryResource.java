/*
 * Declares an application query resource adding nothing to its BaseResourcesSupport parent.
 */
package com.seldevel.ecx.api.application.query;

import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;

public class ApplicationQueryResource extends BaseResourcesSupport {
    
}
