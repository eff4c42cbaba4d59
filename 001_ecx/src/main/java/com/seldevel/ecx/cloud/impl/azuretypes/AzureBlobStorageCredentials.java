package com.seldevel.ecx.cloud.impl.azuretypes;

/**
 * 
 * Holds the storage account name and key used to access the Blob Storage.
 *
 */
public class AzureBlobStorageCredentials {
		/**
		 * Account name and key are fixed at construction; nulls are accepted and nothing is
		 * checked.
		 */
		private final String storageAccount;
		private final String storageAccountKey;

		public AzureBlobStorageCredentials(String storageAccount, String storageAccountKey){
			this.storageAccount=storageAccount;
			this.storageAccountKey=storageAccountKey;
		}

		public String getStorageAccount() {
			return storageAccount;
		}

		public String getStorageAccountKey() {
			return storageAccountKey;
		}
		
		
}
