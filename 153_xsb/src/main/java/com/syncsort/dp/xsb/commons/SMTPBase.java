/*
 * Mutable bean for the settings of an SMTP server. It holds the connection details, credentials,
 * timeout, sender and subject prefix, plus an id, user and record version. Every setter stores its
 * value unchecked. The certificate is held as a link object, which getCertificateHref reads
 * through safely when it is absent.
 */
package com.syncsort.dp.xsb.commons;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

/** Settings of an SMTP server that notifications are sent through. */
public class SMTPBase {

	private String id;
	private String user;
	/**
	 * Primitive, so it reads 0 until set.
	 */
	private long recordVersion;
	private String hostAddress;
	/**
	 * portNumber and timeout default to 0 when never set. Nothing in this class checks their
	 * range.
	 */
	private int portNumber;
	private String username;
	private String password;
	private int timeout;
	private String fromAddress;
	private String subjectPrefix;
	/**
	 * A link to the certificate rather than the certificate itself. It may be null, as
	 * getCertificateHref allows.
	 */
	private ObjWithHref certificate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public long getRecordVersion() {
		return recordVersion;
	}

	public void setRecordVersion(long recordVersion) {
		this.recordVersion = recordVersion;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getSubjectPrefix() {
		return subjectPrefix;
	}

	public void setSubjectPrefix(String subjectPrefix) {
		this.subjectPrefix = subjectPrefix;
	}

	public ObjWithHref getCertificate() {
		return certificate;
	}

	public void setCertificate(ObjWithHref certificate) {
		this.certificate = certificate;
	}

	/** Href of the server's certificate, null when it has none. */
	public String getCertificateHref() {
		return certificate == null ? null : certificate.getHref();
	}
}
