/*
 * Catalog backup, restore and directory-check operations. Each method returns a map from a result
 * name to a CommandOutput. backupCatalog also takes a session id, and restoreFromJob takes a map
 * of job input values.
 */
package com.seldevel.ecx.catalogmanager.domain;

import com.seldevel.ecx.catalogmanager.type.CommandOutput;

import java.util.HashMap;
import java.util.Map;

public interface CatalogManagerService {

	public HashMap<String, CommandOutput> backupDryrun(String cBackupTarget);

	public HashMap<String, CommandOutput> backupCatalog(String cBackupTarget, boolean excludeFACatalog, String sessionId);

	public HashMap<String, CommandOutput> restoreDryrun(String cRestoreTarget);

	public HashMap<String, CommandOutput> restoreCatalog(String cRestoreTarget);

	public HashMap<String, CommandOutput> restoreFromJob(Map<?, ?> input, String cRestoreTarget, String cRemoteHost);

	public HashMap<String, CommandOutput> checkBackupDirectory(String cRestoreTarget);
	
}
