/*
 * Generic contract for producing a T set up for one application controller's info.
 */
package com.seldevel.ecx.api.application.httpprovider;

import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;

public interface ProviderFactory<T> {

    public T getInstance(ApplicationControllerInfo applicationControllerInfo);

}
