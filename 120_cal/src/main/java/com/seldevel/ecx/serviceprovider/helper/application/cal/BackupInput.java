/*
 * Carries the parameters of a backup command: the command name, fixed to "backup" at construction,
 * the instances to act on, a path for the backup document, and application-wide options. The
 * nested ApplicationOptions groups a parallelism limit, an encryption credential and free-form
 * custom options, and DiscoverInputCAL reuses it. The class only stores values, so every field
 * stays null or zero until its setter is called.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;

import java.util.List;

public class BackupInput extends CommandInput{

	
	/**
	 * Shared options. maxParallelDatabases reads 0 until set, and customOptions is an untyped
	 * Object, so whatever reads it must cast it to the shape it expects.
	 */
	public static class ApplicationOptions{
		private int maxParallelDatabases;
		
		private ApplicationCredentials.Credentials encryptionCredential;
		
		private Object customOptions;

		public int getMaxParallelDatabases() {
			return maxParallelDatabases;
		}

		public void setMaxParallelDatabases(int maxParallelDatabases) {
			this.maxParallelDatabases = maxParallelDatabases;
		}

		public ApplicationCredentials.Credentials getEncryptionCredential() {
			return encryptionCredential;
		}

		public void setEncryptionCredential(ApplicationCredentials.Credentials encryptionCredential) {
			this.encryptionCredential = encryptionCredential;
		}

		public Object getCustomOptions() {
			return customOptions;
		}

		public void setCustomOptions(Object customOptions) {
			this.customOptions = customOptions;
		}
		
		
	}

	
    private List<InstanceInputInfo> instances;


	private String backupDocumentPath;
	
	private ApplicationOptions applicationOptions;
	
	/**
	 * Sets the command field inherited from CommandInput, and getCommand returns that field, so it
	 * reads "backup" unless the field is reassigned.
	 */
	public BackupInput () {
		this.command = "backup";
	}

	@Override
	public String getCommand() {
		return this.command;
	}
	
	public String getBackupDocumentPath() {
		return backupDocumentPath;
	}

	public void setBackupDocumentPath(String backupDocumentPath) {
		this.backupDocumentPath = backupDocumentPath;
	}


	public void setInstances(List<InstanceInputInfo> instances) {
		this.instances = instances;
	}

	public List<InstanceInputInfo> getInstances() {
		return instances;
	}
	

	public ApplicationOptions getApplicationOptions() {
		return applicationOptions;
	}

	public void setApplicationOptions(ApplicationOptions applicationOptions) {
		this.applicationOptions = applicationOptions;
	}

	
	
	
}
