/*
 * Maps one WRITER_COMPONENTS element onto a JAXB object: writer identity attributes set through
 * annotated setters, plus a list of VssCompsParsing built from its COMPONENT children.
 * VssBackupDocumentParsing keeps these in its writer list and reads instanceName to decide whether
 * a SQL writer is present.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "WRITER_COMPONENTS")
@XmlAccessorType(XmlAccessType.FIELD)
public class VssWriterCompsParsing {

	/**
	 * COMPONENT children are matched only in the component metadata namespace.
	 */
	@XmlElement(name = "COMPONENT", namespace="x-schema:#VssComponentMetadata")
	private List<VssCompsParsing> component;
	private String xmlnsWC;
	private String instanceId;
	private String writerIdWC;
	private String backupSchema;
	private String instanceName;

	public String getXmlns() {
		return xmlnsWC;
	}

	@XmlAttribute(name = "xmlns")
	public void setXmlns(String xmlns) {
		this.xmlnsWC = xmlns;
	}

	public String getInstanceNameCM() {
		return instanceName;
	}

	/**
	 * Optional, so it stays null when the attribute is absent, a case that
	 * VssBackupDocumentParsing.isSQLPresent skips.
	 */
	@XmlAttribute(name = "instanceName", required = false)
	public void setInstanceNameCM(String instanceName) {
		this.instanceName = instanceName;
	}

	@XmlAttribute(name = "instanceId", required = true)
	public void setInstanceIdCM(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getInstanceIdCM() {
		return instanceId;
	}

	@XmlAttribute(name = "writerId", required = true)
	public void setWriterId(String writerId) {
		this.writerIdWC = writerId;
	}

	public String getWriterId() {
		return writerIdWC;
	}

	@XmlAttribute(name = "backupSchema", required = true)
	public void setBackupSchemaWC(String bkSchema) {
		this.backupSchema = bkSchema;
	}

	public String getBackupSchemaWC() {
		return backupSchema;
	}

	public void setComponent(List<VssCompsParsing> comp) {
		this.component = comp;
	}

	/**
	 * Replaces a null list with a stored empty one, so a writer without COMPONENT children still
	 * yields an iterable list.
	 */
	public List<VssCompsParsing> getComponent() {
		if (component == null) {
			component = new ArrayList<>();
		}
		return component;
	}
}
