/*
 * Converts plugin information read from a plugin into a RestPluginDTO, and converts support and
 * name-rule DTOs back into domain objects. Each direction copies field by field through overloaded
 * toDto and fromDto methods, and Java picks the overload from the argument's static type. Support
 * conversions always produce a populated object, while name-rule conversions pass null straight
 * through.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation.NameRules;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation.NameRules.NameRule;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation.Support;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation.Support.BackupSupport;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation.Support.RestoreSupport;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTO;

public class RestPluginDtoMapper {

	/**
	 * The plugin's id is stored as the DTO's type. The href comes from the caller, not from info.
	 */
	public RestPluginDTO toDto(final String href, final PluginInformation info) {
		RestPluginDTO dto = new RestPluginDTO();
		dto.setHref(href);
		dto.setType(info.getId());
		dto.setImageUrl(info.getImageUrl());
		dto.setIconUrl(info.getIconUrl());
		dto.setVersion(info.getVersion());
		dto.setName(info.getName());
		dto.setSupports(toDto(info.getSupports()));
		dto.setNameRules(toDto(info.getNameRules()));
		return dto;
	}
	
	/**
	 * Never returns null. When support, or its backup or restore part, is null, the DTO still gets
	 * empty backup and restore DTOs, and inventory is left unset if support is null.
	 */
	public RestPluginDTO.SupportDTO toDto(Support support) {
		RestPluginDTO.SupportDTO dto = new RestPluginDTO.SupportDTO();
		RestPluginDTO.SupportDTO.BackupSupportDTO backup = new RestPluginDTO.SupportDTO.BackupSupportDTO();
		RestPluginDTO.SupportDTO.RestoreSupportDTO restore = new RestPluginDTO.SupportDTO.RestoreSupportDTO();
		if(support!=null) {
			if(support.backup()!=null) {
				backup.setSnapshot(support.backup().snapshot());
				backup.setReplication(support.backup().replication());
			} 
			if(support.restore()!=null) {
				restore.setSnapshot(support.restore().snapshot());
				restore.setReplication(support.restore().replication());
			}
			dto.setInventory(support.inventory());
		}
		dto.setBackup(backup);
		dto.setRestore(restore);
		return dto;
	}
	
	/**
	 * Null rules map to null. Each of the four rules is converted on its own, so a missing rule
	 * stays null in the DTO.
	 */
	public RestPluginDTO.NameRulesDTO toDto(final NameRules rules) {
		if(rules==null) { 
			return null;
		}
		RestPluginDTO.NameRulesDTO dto = new RestPluginDTO.NameRulesDTO();
		dto.setVolume(toDto(rules.volume()));
		dto.setConsistencyGroup(toDto(rules.consistencyGroup()));
		dto.setSnapshot(toDto(rules.snapshot()));
		dto.setHost(toDto(rules.host()));
		return dto;
	}
	
	private static RestPluginDTO.NameRulesDTO.NameRuleDTO toDto(NameRule rule) {
		if(rule==null) {
			return null;
		}
		RestPluginDTO.NameRulesDTO.NameRuleDTO dto = new RestPluginDTO.NameRulesDTO.NameRuleDTO();
		dto.setAcceptedCharsRegex(rule.getAcceptedCharsRegex());
		dto.setReplacementChar(rule.getReplacementChar());
		dto.setMaximumLength(rule.getMaximumLength());
		return dto;
	}
	
	/**
	 * Mirrors toDto(Support): the returned Support always has non-null backup and restore objects,
	 * even for null input.
	 */
	public Support fromDto(final RestPluginDTO.SupportDTO support) {
		Support resource = new Support();
		BackupSupport backupSupport = new BackupSupport();
		RestoreSupport restoreSupport = new RestoreSupport();
		if(support!=null) {
			if(support.backup()!=null) {
				backupSupport.setSnapshot(support.backup().snapshot());
				backupSupport.setReplication(support.backup().replication());
			} 
			if(support.restore()!=null) {
				restoreSupport.setSnapshot(support.restore().snapshot());
				restoreSupport.setReplication(support.restore().replication());
			}
			resource.setInventory(support.inventory());
		}
		resource.setBackup(backupSupport);
        resource.setRestore(restoreSupport);
        return resource;
	}
	
	/**
	 * Mirrors toDto(NameRules): null input gives null output, and each rule is converted
	 * separately.
	 */
	public NameRules fromDto(RestPluginDTO.NameRulesDTO dto) {
		if(dto==null) return null;
		NameRules rules = new NameRules();
		rules.setVolume(fromDto(dto.getVolume()));
		rules.setConsistencyGroup(fromDto(dto.getConsistencyGroup()));
		rules.setSnapshot(fromDto(dto.getSnapshot()));
		rules.setHost(fromDto(dto.getHost()));
		return rules;
	}
	
	/**
	 * Copies the regex, replacement character and maximum length of one rule; this overload is
	 * chosen for NameRuleDTO arguments.
	 */
	private static NameRule fromDto(RestPluginDTO.NameRulesDTO.NameRuleDTO dto) {
		if(dto==null) return null;
		NameRule rule = new NameRule();
		rule.setAcceptedCharsRegex(dto.getAcceptedCharsRegex());
		rule.setReplacementChar(dto.getReplacementChar());
		rule.setMaximumLength(dto.getMaximumLength());
		return rule;
	}

}
