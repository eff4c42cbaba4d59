/*
 * Gathers what the flash copy executors need: the message source, the storage provider client,
 * three helper factories and four copy and clean rates. Each rate is first injected from a
 * configuration property, where the incremental rates fall back to 100 and 0 when their property
 * is absent. init then replaces each rate with its stored preference whenever that preference is
 * non-null. Because the bean is prototype-scoped, every injecting bean gets its own instance, so
 * the rates are resolved once, when that instance is created.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc.lifecycle.flashcopy;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "prototype")
public class FlashCopyExecutorConfig {
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private IBMSVCProvider ibmProv;

	@Value("${protection.ibmsvc.flashcopy.cleanrate}")
	private int flashCopyCleanRate;
	
	@Value("${protection.ibmsvc.flashcopy.copyrate}")
	private int flashCopyCopyRate;
	
	@Value("${protection.ibmsvc.flashcopy.incremental.cleanrate:100}")
	private int flashCopyIncrementalCleanRate;
	
	@Value("${protection.ibmsvc.flashcopy.incremental.copyrate:0}")
	private int flashCopyIncrementalCopyRate;
	
	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;		
	@Autowired
	private IBMVolumeHelperFactory ibmVolumeHelperFactory;
	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;

    /**
     * Runs after the field injection, so a preference wins over the property value, and an absent
     * (null) preference leaves the property value in place.
     */
    @PostConstruct
    public void init() {
        // Example: if the property gives an incremental clean rate of 100 and this preference
        // holds 50, the getter returns 50; the cast throws ClassCastException if the stored value
        // is not an Integer.
        Integer incrCleanRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.cleanRate");
        if (incrCleanRate != null)
        	flashCopyIncrementalCleanRate = incrCleanRate.intValue();

        Integer incrCopyRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.copyRate");
        if (incrCopyRate != null)
        	flashCopyIncrementalCopyRate = incrCopyRate.intValue();
        
        Integer cleanRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.cleanRate");
        if (cleanRate != null)
        	flashCopyCleanRate = cleanRate.intValue();

        Integer copyRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.copyRate");
        if (copyRate != null)
        	flashCopyCopyRate = copyRate.intValue();
    }

    
	public EnumMessageSource getMessageSource() {
		return messageSource;
	}

	/**
	 * The executor uses this client to re-read a volume when its copy details are missing.
	 */
	public IBMSVCProvider getIbmProv() {
		return ibmProv;
	}

	public int getFlashCopyCleanRate() {
		return flashCopyCleanRate;
	}

	public int getFlashCopyCopyRate() {
		return flashCopyCopyRate;
	}

	public int getFlashCopyIncrementalCleanRate() {
		return flashCopyIncrementalCleanRate;
	}

	public int getFlashCopyIncrementalCopyRate() {
		return flashCopyIncrementalCopyRate;
	}

	public ProtectionSourceSpecResolutionFactory getSourceResolutionFactory() {
		return sourceResolutionFactory;
	}

	public IBMVolumeHelperFactory getIbmVolumeHelperFactory() {
		return ibmVolumeHelperFactory;
	}

	public LifeCyclePolicyHelperFactory getPolicyHelperFactory() {
		return policyHelperFactory;
	}
}
