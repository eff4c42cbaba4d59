/*
 * Maps one COMPONENT element of a backup components document, as found under WRITER_COMPONENTS,
 * onto a JAXB object. Its attributes arrive through annotated setters as raw strings. Each
 * BACKUP_METADATA child becomes a VssWriterBackupMetadataParsing holding the text of its metadata
 * attribute.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This root name applies only when a COMPONENT is unmarshalled as the document root. As a child,
 * its name and namespace come from the XmlElement annotation on the component field of
 * VssWriterCompsParsing.
 */
@XmlRootElement(name = "COMPONENT")
@XmlAccessorType(XmlAccessType.FIELD)
public class VssCompsParsing {
	
	@XmlElement(name = "BACKUP_METADATA", namespace="x-schema:#VssComponentMetadata")
	private List<VssWriterBackupMetadataParsing> backupMetadata;
	private String componentNameCP;
	private String componentTypeCP;
	private String backupSucceededCP;
	private String logicalPathCP;
	
	/**
	 * Creates and stores an empty list when no BACKUP_METADATA child was parsed, so callers always
	 * get a list and later calls return the same one.
	 */
	public List<VssWriterBackupMetadataParsing> getBackupMetadata() {
        if(backupMetadata == null) {
            backupMetadata = new ArrayList<VssCompsParsing.VssWriterBackupMetadataParsing>();
        }
		return backupMetadata;
	}

	public void setBackupMetadata(List<VssWriterBackupMetadataParsing> backupMetadata) {
		this.backupMetadata = backupMetadata;
	}

	

	public String getBackupSucceeded() {
		return backupSucceededCP;
	}
	
	@XmlAttribute(name = "backupSucceeded", required = true)
	public void setBackupSucceeded(String backupSucceeded) {
		this.backupSucceededCP = backupSucceeded;
	}
	
	public String getLogicalPath() {
		return logicalPathCP;
	}
	
	@XmlAttribute(name = "logicalPath", required = true)
	public void setLogicalPath(String logicalPath) {
		this.logicalPathCP = logicalPath;
	}
	
	@XmlAttribute(name = "componentName", required = true)
	public void setComponentName(String compName) {
		this.componentNameCP = compName;
	}
	
	public String getComponentName() {
		return componentNameCP;
	}

	public String getComponentType() {
		return componentTypeCP;
	}
	
	/**
	 * componentType is the only attribute of this class not marked required, so it may stay null.
	 */
	@XmlAttribute(name = "componentType")
	public void setComponentType(String componentType) {
		this.componentTypeCP = componentType;
	}
	
	
	/**
	 * Wraps one BACKUP_METADATA element; only its metadata attribute is read, as an optional
	 * string.
	 */
	public static class VssWriterBackupMetadataParsing {

		private String metadataparsing;

		public String getMetadata() {
			return metadataparsing;
		}

		@XmlAttribute(name = "metadata")
		public void setMetadata(String metadata) {
			this.metadataparsing = metadata;
		}
	}
}
