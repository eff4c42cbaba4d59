/*
 * Maps certificates onto blobs: the type gets a fixed prefix, the numeric blob id is the
 * certificate id, and each certificate's RBAC path sits under one shared parent. Reads go through
 * read, which treats unparsable ids, missing records and non-certificate blobs alike as not found.
 * Writes check permission first, then read and optionally parse the PEM data, then store it.
 */
package com.syncsort.dp.xsb.service.commons.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.BlobDTO;
import com.syncsort.dp.xsb.persistence.dto.BlobSearchCriteria;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

/**
 * Keeps certificates (PEM) in the blob store, as blobs of type "certificate:&lt;type&gt;", with
 * RBAC on the path "certificate:0/certificate:&lt;id&gt;".
 */
@Component
public class CertificateService {

	private static final String CERTIFICATE_PREFIX = "certificate:";
	private static final String RBAC_PARENT = "certificate:0";

	@Autowired
	private BlobDAO blobDAO;

	@Autowired
	private AuthorizationLib authorizationLib;

	/**
	 * @return the certificates the caller may view that match the names of the criteria
	 */
	public List<CertificateResource> getCertificates(BlobSearchCriteria criteria) {
		// Scans every blob; a null criteria or a null or empty name list selects all certificates,
		// and ones the caller may not view are silently left out rather than refused.
		List<CertificateResource> certificates = new ArrayList<>();
		List<String> names = criteria == null ? null : criteria.getNameList();
		for (BlobDTO dto : blobDAO.listAll()) {
			if (dto.getType() == null || !dto.getType().startsWith(CERTIFICATE_PREFIX)) {
				continue;
			}
			if (names != null && !names.isEmpty() && !names.contains(dto.getName())) {
				continue;
			}
			CertificateResource certificate = toResource(dto);
			if (hasViewPermission(certificate.getType(), String.valueOf(certificate.getId()))) {
				certificates.add(certificate);
			}
		}
		return certificates;
	}

	public CertificateResource getCertificate(String id) {
		// read runs before the permission check, so an id that is not a stored certificate reports
		// not found.
		CertificateResource certificate = toResource(read(id));
		assertViewPermission(certificate.getType(), id);
		return certificate;
	}

	public InputStream getInputStream(String id) {
		BlobDTO dto = read(id);
		return blobDAO.getInputStream(dto);
	}

	/**
	 * @return the id of the new certificate
	 */
	public String addCertificate(String name, String type, InputStream data, Boolean validate) {
		// Checked against the shared parent path, before the data stream is read.
		if (!hasCreatePermission()) {
			throw new XSBAuthorizationException();
		}
		byte[] bytes = readAndValidate(data, validate);
		BlobDTO dto = new BlobDTO();
		dto.setName(name);
		dto.setType(CERTIFICATE_PREFIX + type);
		dto.setLastUpdated(new Date());
		String id = String.valueOf(blobDAO.create(dto, new ByteArrayInputStream(bytes)));
		// The creator gets view, edit and delete on the new certificate's own path.
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(id),
				new String[] { "certificate.view", "certificate.edit", "certificate.delete" });
		return id;
	}

	public void updateCertificate(CertificateResource certificate, InputStream data, Boolean validate) {
		String id = String.valueOf(certificate.getId());
		assertPermission(id, "certificate.edit");
		byte[] bytes = readAndValidate(data, validate);
		// Only the data and the update time change; of the given resource just its id is used.
		BlobDTO dto = read(id);
		dto.setLastUpdated(new Date());
		blobDAO.update(dto, new ByteArrayInputStream(bytes));
	}

	public void deleteCertificate(String id) {
		assertPermission(id, "certificate.delete");
		try {
			// A non-numeric id or a missing record both become the same not-found error.
			blobDAO.delete(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			throw notFound(id, e);
		}
	}

	public boolean hasCreatePermission() {
		return authorizationLib.hasPermission(RBAC_PARENT, "certificate.create");
	}

	public boolean hasViewPermission(String type, String id) {
		return authorizationLib.hasPermission(getRbacPath(id), "certificate.view");
	}

	public boolean hasEditPermission(String type, String id) {
		return authorizationLib.hasPermission(getRbacPath(id), "certificate.edit");
	}

	public boolean hasDeletePermission(String type, String id) {
		return authorizationLib.hasPermission(getRbacPath(id), "certificate.delete");
	}

	public void assertViewPermission(String type, String id) {
		assertPermission(id, "certificate.view");
	}

	private void assertPermission(String id, String permission) {
		authorizationLib.assertPermission(getRbacPath(id), permission);
	}

	private static String getRbacPath(String id) {
		// Id "42" gives "certificate:0/certificate:42".
		return RBAC_PARENT + "/certificate:" + id;
	}

	/**
	 * Reads the PEM data; when asked to validate, it must hold at least one X.509 certificate.
	 */
	private static byte[] readAndValidate(InputStream data, Boolean validate) {
		if (data == null) {
			throw new XSBCertificateNotFoundInCertificateFileException("No certificate data");
		}
		byte[] bytes;
		try {
			bytes = IOUtils.toByteArray(data);
		} catch (IOException e) {
			throw new XSBCertificateException("Cannot read the certificate", e);
		}
		// A null flag counts as true, so only an explicit false skips parsing.
		if (validate == null || validate) {
			try {
				// X.509 parsing of the PEM bytes; data that parses but holds no certificate gives
				// an empty collection and is rejected.
				if (CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(bytes)).isEmpty()) {
					throw new XSBCertificateNotFoundInCertificateFileException("No certificate in the file");
				}
			} catch (CertificateException e) {
				throw new XSBCertificateParsingFailed("Cannot parse the certificate: " + e.getMessage(), e);
			}
		}
		return bytes;
	}

	private BlobDTO read(String id) {
		BlobDTO dto;
		try {
			dto = blobDAO.read(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			throw notFound(id, e);
		}
		// A blob of another type is reported as not found, so this service never exposes
		// non-certificate blobs.
		if (dto == null || dto.getType() == null || !dto.getType().startsWith(CERTIFICATE_PREFIX)) {
			throw notFound(id, null);
		}
		return dto;
	}

	private static XSBException notFound(String id, Throwable cause) {
		XSBCertificateException exc = new XSBCertificateException("Certificate " + id + " does not exist", cause);
		// The id is carried as the exception's only parameter.
		exc.setParams(new String[] { id });
		return exc;
	}

	private static CertificateResource toResource(BlobDTO dto) {
		CertificateResource certificate = new CertificateResource();
		String id = String.valueOf(dto.getId());
		// The id goes through a string and back, so id and storeId always agree.
		certificate.setId(Long.parseLong(id));
		certificate.setStoreId(id);
		certificate.setName(dto.getName());
		certificate.setDisplayName(dto.getName());
		// Callers pass only blobs whose type starts with the prefix, so the cut leaves the bare
		// type.
		certificate.setType(dto.getType().substring(CERTIFICATE_PREFIX.length()));
		certificate.setComment(dto.getComment());
		certificate.setLastUpdated(dto.getLastUpdated() == null ? null : dto.getLastUpdated().getTime());
		certificate.setRbacPath(getRbacPath(id));
		return certificate;
	}
}
