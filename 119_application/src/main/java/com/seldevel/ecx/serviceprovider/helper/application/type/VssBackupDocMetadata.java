/*
 * Plain bean model of a backup document's metadata: a flag for SQL presence plus a tree of backup
 * components, writer components, components and per-component metadata entries. It extends
 * AppMetadata and carries no JSON annotations, so any mapping relies on the getter and setter
 * names. Values such as backup type, success and bootable state are kept as raw strings and are
 * neither parsed nor checked here. The three list getters create and store an empty list on first
 * call, so callers can add to the returned list without calling the setter first.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.ArrayList;
import java.util.List;

public class VssBackupDocMetadata extends AppMetadata{

	private boolean isSqlPresent;
	private VssBackupComps backupComponents;
	
	/**
	 * Named getIsSqlPresent rather than isSqlPresent, so bean introspection sees a property called
	 * isSqlPresent.
	 */
	public boolean getIsSqlPresent() {
		return isSqlPresent;
	}
	public void setIsSqlPresent(boolean isSQLPresent) {
		this.isSqlPresent = isSQLPresent;
	}
	public VssBackupComps getBackupComponents() {
		return backupComponents;
	}
	public void setBackupComponents(VssBackupComps backupComponents) {
		this.backupComponents = backupComponents;
	}

	public static class VssBackupComps {

		private String 						xmlns;
		/**
		 * Starts null and is only created on demand by getWriterComponents.
		 */
		private List<VssWriterComps> 		writer_components = null;
		private String 						snapshotSetId;
		private String 						version;
		private String 						bootableSystemStateBackup;
		/**
		 * selectableComponents and selectComponents are two separate values; their setters sit
		 * beside the opposite getters, but each setter writes only the field its name matches.
		 */
		private String 						selectableComponents;
		private String 						selectComponents;
		private String 						backupType;
		private String 						partialFileSupport;

		public String getXmlns() {
			return xmlns;
		}
		public void setXmlns(String xmlns) {
			this.xmlns = xmlns;
		}
		public String getSnapshotSetId() {
			return snapshotSetId;
		}
		public void setSnapshotSetId(String snapshotSetId) {
			this.snapshotSetId = snapshotSetId;
		}
		
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		
		public String getBootableSystemStateBackup() {
			return bootableSystemStateBackup;
		}
		public void setBootableSystemStateBackup(String bootableSystemStateBackup) {
			this.bootableSystemStateBackup = bootableSystemStateBackup;
		}

		public String getSelectableComponents() {
			return selectableComponents;
		}
		public void setSelectComponents(String selectComponents) {
			this.selectComponents = selectComponents;
		}
		public String getSelectComponents() {
			return selectComponents;
		}
		public void setSelectableComponents(String selectableComponents) {
			this.selectableComponents = selectableComponents;
		}
		
		public String getBackupType() {
			return backupType;
		}
		public void setBackupType(String backupType) {
			this.backupType = backupType;
		}
		
		public String getPartialFileSupport() {
			return partialFileSupport;
		}
		public void setPartialFileSupport(String partialFileSupport) {
			this.partialFileSupport = partialFileSupport;
		}
		
		/**
		 * Creates and stores an empty list when the field is null, so the returned list is the
		 * live field and additions persist; after setWriterComponents(null) the next call makes a
		 * fresh empty list.
		 */
		public List<VssWriterComps> getWriterComponents() {
			if(writer_components == null) {
				writer_components = new ArrayList<>();
			}
			return writer_components;
		}
		/**
		 * Stores the caller's list reference as given, so later changes to that list are seen
		 * through getWriterComponents.
		 */
		public void setWriterComponents(List<VssWriterComps> writerCompList) {
			writer_components = writerCompList;
		}

		public static class VssWriterComps {

			private List<VssComps> 		component;
			private String 				instanceId;
			private String 				writerId;
			private String 				backupSchema;
			private String 				instanceName;
			private String 				applicationName;

			public String getApplicationName() {
				return applicationName;
			}

			public void setApplicationName(String applicationName) {
				this.applicationName = applicationName;
			}

			public String getInstanceName() {
				return instanceName;
			}

			public void setInstanceName(String instanceName) {
				this.instanceName = instanceName;
			}

			public void setInstanceId(String instanceId) {
				this.instanceId = instanceId;
			}

			public String getInstanceId() {
				return instanceId;
			}

			public void setWriterId(String writerId) {
				this.writerId = writerId;
			}

			public String getWriterId() {
				return writerId;
			}

			public void setBackupSchema(String backupSchema) {
				this.backupSchema = backupSchema;
			}

			public String getBackupSchema() {
				return backupSchema;
			}

			public void setComponent(List<VssComps> component) {
				this.component = component;
			}

			/**
			 * Same pattern as getWriterComponents: never returns null, and the list it creates
			 * becomes the stored field.
			 */
			public List<VssComps> getComponent() {
				if(component == null) {
					component = new ArrayList<>();
				}
				return component;
			}

			public static class VssComps {

				private String 							componentName;
				private String 							componentType;
				/**
				 * Kept as the string received; nothing here turns it into a boolean.
				 */
				private String 							backupSucceeded;
				private String 							logicalPath;
				/**
				 * Each entry pairs a namespace string with a metadata string; the list is created
				 * on demand by getBackupMetadata.
				 */
				private List<VssWriterBackupMetadata> 	backupMetadata;

				public static class VssWriterBackupMetadata {

					private String 	xmlns;
					private String 	metadata;

					public String getXmlns() {
						return xmlns;
					}
					public void setXmlns(String xmlns) {
						this.xmlns = xmlns;
					}

					public String getMetadata() {
						return metadata;
					}
					public void setMetadata(String metadata) {
						this.metadata = metadata;
					}
				}

				public String getBackupSucceeded() {
					return backupSucceeded;
				}
				public void setBackupSucceeded(String backupSucceeded) {
					this.backupSucceeded = backupSucceeded;
				}

				public String getLogicalPath() {
					return logicalPath;
				}

				public void setLogicalPath(String logicalPath) {
					this.logicalPath = logicalPath;
				}

				public void setComponentName(String componentName) {
					this.componentName = componentName;
				}

				public String getComponentName() {
					return componentName;
				}

				public String getComponentType() {
					return componentType;
				}

				public void setComponentType(String componentType) {
					this.componentType = componentType;
				}

				/**
				 * A component built without setBackupMetadata still returns an empty, writable
				 * list here, and what callers add to it is kept.
				 */
				public List<VssWriterBackupMetadata> getBackupMetadata() {
					if(backupMetadata == null) {
						backupMetadata = new ArrayList<>();
					}
					return backupMetadata;
				}

				public void setBackupMetadata(List<VssWriterBackupMetadata> backupMetadata) {
					this.backupMetadata = backupMetadata;
				}
			}
		}
	}
}
