/*
 * Finds the integration provider for an application type by asking each provider in the injected
 * list whether it supports that type.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ApplicationIntegrationProviderFactory
{
    private static final Logger logger = LoggerFactory.getLogger(ApplicationIntegrationProviderFactory.class);
    @Resource
    private List<AppIntegrationProvider> supportedApplicationServers = new ArrayList<AppIntegrationProvider>();

    public AppIntegrationProvider getAppIntegrationProvider(String applicationType)
    {
        // The first provider in list order that accepts the type wins, so order matters when two
        // providers accept the same type; with no match, or an empty list, the method returns
        // null.
        for (AppIntegrationProvider provider : supportedApplicationServers)
        {
            if (provider.isApplicationTypeSupported(applicationType))
            {
                logger.info("Found  provider for  : " + applicationType);
                return provider;
            }
        }

        return null;
    }

    public List<AppIntegrationProvider> getSupportedApplicationServers()
    {
        return supportedApplicationServers;
    }

    /**
     * Replaces the whole list, including any injected one.
     */
    public void setSupportedApplicationServers(List<AppIntegrationProvider> supportedApplicationServers)
    {
        this.supportedApplicationServers = supportedApplicationServers;
    }
}
