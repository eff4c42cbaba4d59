package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * ArchiveOffloadProviderSWF is a prototype-scoped Spring bean for archive offload.
 */
@Component("archiveOffloadProviderSWF")
@Scope("prototype")
public class ArchiveOffloadProviderSWF extends OffloadProviderSWF {

}
