/*
 * Converts a Plugin into a PluginResource in three parts: its id, type and href; a
 * PluginInformationResource built from the plugin's descriptive getters; and a links object
 * holding the self, up and storages links. Private overloads of toResource translate the nested
 * Support and NameRules value types into their resource counterparts, and descend once more for
 * each individual name rule. PluginsResourceAssembler calls toResource for each plugin in a list,
 * so any change here alters both the single and the collection responses.
 */
package com.seldevel.ecx.api.storage.restplugin.resource;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation;

public class PluginResourceAssembler {
    public PluginResource toResource(Plugin plugin) {
        PluginResource resource = new PluginResource();
        resource.setId(plugin.getId());
        resource.setType(plugin.getType());
        resource.setHref(plugin.getHref());

        //set plugin information
        PluginInformationResource infoResource = new PluginInformationResource();
        // The info id is set from the type, the same value PluginResourceLinks uses to build the
        // storages link.
        infoResource.setId(plugin.getType());
        infoResource.setName(plugin.getName());
        infoResource.setVersion(plugin.getVersion());
        infoResource.setImageUrl(plugin.getImageUrl());
        infoResource.setIconUrl(plugin.getIconUrl());
        infoResource.setSupports(toResource(plugin.getSupports()));
        infoResource.setNameRules(toResource(plugin.getNameRules()));
        resource.setInfo(infoResource);

        //set plugin links
        PluginResourceLinks links = new PluginResourceLinks();
        links.buildLinks(plugin);
        resource.setLinks(links);

        return resource;
    }

    /**
     * Always returns non-null backup and restore parts: when a source part is null, its resource
     * is still attached with both flags left false instead of being omitted.
     */
    private static PluginInformationResource.SupportResource toResource(PluginInformation.Support support) {
        PluginInformationResource.SupportResource resource = new PluginInformationResource.SupportResource();
        PluginInformationResource.SupportResource.BackupSupportResource backupSupport = new PluginInformationResource.SupportResource.BackupSupportResource();
        PluginInformationResource.SupportResource.RestoreSupportResource restoreSupport = new PluginInformationResource.SupportResource.RestoreSupportResource();

        if (support.backup() != null) {
            backupSupport.setSnapshot(support.backup().snapshot());
            backupSupport.setReplication(support.backup().replication());
        }

        if (support.restore() != null) {
            restoreSupport.setSnapshot(support.restore().snapshot());
            restoreSupport.setReplication(support.restore().replication());
        }

        resource.setInventory(support.inventory());
        resource.setBackup(backupSupport);
        resource.setRestore(restoreSupport);

        return resource;
    }

    private static PluginInformationResource.NameRulesResource toResource(PluginInformation.NameRules rules) {
        // A plugin without name rules yields a null nameRules field rather than an object holding
        // four null rules.
        if (rules == null) {
            return null;
        }
        PluginInformationResource.NameRulesResource resource = new PluginInformationResource.NameRulesResource();

        // Each rule goes through the NameRule overload, so a missing rule such as host leaves only
        // host null while the other three are still copied.
        resource.setVolume(toResource(rules.volume()));
        resource.setConsistencyGroup(toResource(rules.consistencyGroup()));
        resource.setSnapshot(toResource(rules.snapshot()));
        resource.setHost(toResource(rules.host()));

        return resource;
    }

    private static PluginInformationResource.NameRulesResource.NameRuleResource toResource(PluginInformation.NameRules.NameRule rule) {
        if (rule == null) {
            return null;
        }
        PluginInformationResource.NameRulesResource.NameRuleResource resource = new PluginInformationResource.NameRulesResource.NameRuleResource();
        resource.setAcceptedCharsRegex(rule.getAcceptedCharsRegex());
        resource.setReplacementChar(rule.getReplacementChar());
        resource.setMaximumLength(rule.getMaximumLength());
        return resource;
    }
}
