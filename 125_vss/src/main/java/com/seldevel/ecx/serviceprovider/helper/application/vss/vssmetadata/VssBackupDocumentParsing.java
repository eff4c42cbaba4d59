/*
 * Maps the root BACKUP_COMPONENTS element of a VSS backup components document onto a JAXB object
 * and reports whether any writer in it looks like the SQL writer. During unmarshalling, string
 * attributes are filled through annotated setters or fields, and each WRITER_COMPONENTS child
 * becomes one VssWriterCompsParsing. isSQLPresent only reads that list, so its answer has meaning
 * only after unmarshalling or after setWriterComponents has been called.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "BACKUP_COMPONENTS", namespace="x-schema:#VssComponentMetadata")
@XmlAccessorType(XmlAccessType.FIELD)
public class VssBackupDocumentParsing {
	
	/**
	 * Kept upper-case because isSQLPresent upper-cases the instance name but not this constant, so
	 * a lower-case value here would never match.
	 */
	final String SQLWRITER = "SQLWRITER";
		
	private String xmlns;
	private String snapshotSetId;
	private String version;
	private String bootableSystemStateBackup;
	private String selectableComponents;
	private String selectComponents;
	
	/**
	 * Returns true as soon as one writer's instanceName, upper-cased, contains SQLWRITER, and
	 * false when the list is null, empty or has no match. For example, "SqlWriter" becomes
	 * "SQLWRITER" and matches, while "SqlServerWriter" becomes "SQLSERVERWRITER" and does not.
	 */
	public boolean isSQLPresent() {
		boolean isSQLExist = false;
		List<VssWriterCompsParsing> wrtComps = this.getWriterComps();
		// No WRITER_COMPONENTS element was parsed
		if(wrtComps == null) {
			return isSQLExist;
		}
		for(VssWriterCompsParsing current : wrtComps) {
			// The instanceName attribute is optional, so writers without it are skipped rather
			// than dereferenced.
			if(current.getInstanceNameCM() == null) {
				continue;
			}
			if(current.getInstanceNameCM().toUpperCase().contains(SQLWRITER)) {
				isSQLExist = true;
				break;
			}
		}
		return isSQLExist;
	}	
	
	/**
	 * Left null when the document has no WRITER_COMPONENTS child, and getWriterComps returns it
	 * unchanged, which is why isSQLPresent checks for null.
	 */
	@XmlElement(name = "WRITER_COMPONENTS", namespace="x-schema:#VssComponentMetadata")
	private List<VssWriterCompsParsing> writerComponents = null;

	@XmlAttribute(name = "backupType", required = true)
	private String backupType;
	
	public String getVersionCM() {
		return version;
	}
	
	/**
	 * Like the other attributes here, this one is unqualified.
	 */
	@XmlAttribute(name = "version", required = true)
	public void setVersionCM(String version) {
		this.version = version;
	}
	
	public String getBootableSystemStateBackupCM() {
		return bootableSystemStateBackup;
	}

	@XmlAttribute(name = "bootableSystemStateBackup", required = true)
	public void setBootableSystemStateBackupCM(String bootableSystemStateBackup) {
		this.bootableSystemStateBackup = bootableSystemStateBackup;
	}

	public String getSelectableComponentsCM() {
		return selectableComponents;
	}

	@XmlAttribute(name = "selectableComponents", required = true)
	public void setSelectableComponentsCM(String selectableComponents) {
		this.selectableComponents = selectableComponents;
	}	

	public String getSelectComponentsCM() {
		return selectComponents;
	}

	/**
	 * This is the only attribute of this class not marked required. The setter's parameter name
	 * differs, but it writes selectComponents.
	 */
	@XmlAttribute(name = "selectComponents")
	public void setSelectComponentsCM(String selectableComponents) {
		this.selectComponents = selectableComponents;
	}	
	
	public String getBackupType() {
		return backupType;
	}

	public void setBackupType(String backupType) {
		this.backupType = backupType;
	}
	
	@XmlAttribute(name = "partialFileSupport", required = true)
	protected String partialFileSupport;

	public String getPartialFileSupport() {
		return partialFileSupport;
	}

	public void setPartialFileSupport(String partialFileSupport) {
		this.partialFileSupport = partialFileSupport;
	}
	
	@XmlAttribute(name= "snapshotSetId", required = true)
	public void setSnapshotSetIdBC( String snapshotSetId) {
		this.snapshotSetId= snapshotSetId;
		
	}
	public String getSnapshotSetIdBC() {
		return this.snapshotSetId;
	}		
	
	public void setWriterComponents(List<VssWriterCompsParsing> getWriterComps) {
		this.writerComponents = getWriterComps;
	}
	
	public List<VssWriterCompsParsing> getWriterComps() {
		return this.writerComponents;
	}
}
