/*
 * Mutable bean holding twelve String fields and a plain getter and setter for each; it does no
 * parsing or checks, so unset fields stay null.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

/**
 * A disk of an application server: the SCSI address and the cover disk and volume the agent
 * reported for it.
 */
public class DiskInfo extends ApplicationObjectDTO {

	/**
	 * The five SCSI address parts are numbers kept as text, such as "0"; compare them as strings
	 * or parse them, since nothing here checks their form.
	 */
	private String scsibusid;
	private String scsiid;
	private String scsilogicalunitno;
	private String scsiportno;
	private String scsitargetid;
	/**
	 * Cover disk guid, name and number are each stored as given; the number is text too.
	 */
	private String coverdiskguid;
	private String coverdiskname;
	private String coverdiskno;
	/**
	 * Cover volume guid and serial number, both stored as the text reported.
	 */
	private String covervolumeguid;
	private String covervolumeserialno;
	/**
	 * Name of the mounted volume, stored exactly as reported.
	 */
	private String mountedvolumename;
	/**
	 * uuid is a separate field from the guids above; no value here is derived from another.
	 */
	private String uuid;

	public String getScsibusid() {
		return scsibusid;
	}

	public void setScsibusid(String scsibusid) {
		this.scsibusid = scsibusid;
	}

	public String getScsiid() {
		return scsiid;
	}

	public void setScsiid(String scsiid) {
		this.scsiid = scsiid;
	}

	public String getScsilogicalunitno() {
		return scsilogicalunitno;
	}

	public void setScsilogicalunitno(String scsilogicalunitno) {
		this.scsilogicalunitno = scsilogicalunitno;
	}

	public String getScsiportno() {
		return scsiportno;
	}

	public void setScsiportno(String scsiportno) {
		this.scsiportno = scsiportno;
	}

	public String getScsitargetid() {
		return scsitargetid;
	}

	public void setScsitargetid(String scsitargetid) {
		this.scsitargetid = scsitargetid;
	}

	public String getCoverdiskguid() {
		return coverdiskguid;
	}

	public void setCoverdiskguid(String coverdiskguid) {
		this.coverdiskguid = coverdiskguid;
	}

	public String getCoverdiskname() {
		return coverdiskname;
	}

	public void setCoverdiskname(String coverdiskname) {
		this.coverdiskname = coverdiskname;
	}

	public String getCoverdiskno() {
		return coverdiskno;
	}

	public void setCoverdiskno(String coverdiskno) {
		this.coverdiskno = coverdiskno;
	}

	public String getCovervolumeguid() {
		return covervolumeguid;
	}

	public void setCovervolumeguid(String covervolumeguid) {
		this.covervolumeguid = covervolumeguid;
	}

	public String getCovervolumeserialno() {
		return covervolumeserialno;
	}

	public void setCovervolumeserialno(String covervolumeserialno) {
		this.covervolumeserialno = covervolumeserialno;
	}

	public String getMountedvolumename() {
		return mountedvolumename;
	}

	public void setMountedvolumename(String mountedvolumename) {
		this.mountedvolumename = mountedvolumename;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
