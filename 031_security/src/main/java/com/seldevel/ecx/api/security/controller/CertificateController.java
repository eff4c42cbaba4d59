/*
 * Exposes REST endpoints to list, read, add, replace, download and delete certificates, handing
 * storage to CertificateService and building response bodies with CertificateResourceAssembler. A
 * certificate arrives either as a multipart file, whose extension is checked before its stream is
 * read, or as JSON text encoded to UTF-8 bytes. Replacing content is refused for https and ldap
 * certificates, while the multipart add of one of those types first deletes every stored
 * certificate of that type. Deleting consults CertHelper so that a certificate a cloud still
 * references is not removed.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.CertificateInput;
import com.seldevel.ecx.api.security.exception.XSBCertificateInUseException;
import com.seldevel.ecx.api.security.resource.CertResource;
import com.seldevel.ecx.api.security.resource.CertificateResourceAssembler;
import com.seldevel.ecx.api.security.resource.CertsResource;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.InvalidXSBCertificateException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;
import com.syncsort.dp.xsb.commons.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dto.BlobSearchCriteria;
import com.syncsort.dp.xsb.service.commons.certificate.CertificateResource;
import com.syncsort.dp.xsb.service.commons.certificate.CertificateService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 * End point to provide CRUD operations for security certificates
 *
 */
@Controller
public class CertificateController {

	private static final Logger logger = LoggerFactory.getLogger(CertificateController.class);
	
	@Autowired
	private CertificateResourceAssembler resourceAssembler;
	
	@Autowired
	private CertificateService service;

	/**
	 * Builds search criteria and reports which cloud, if any, references a certificate.
	 */
	@Autowired
	private CertHelper certHelper;

	/**
	 * The filter parameter is a serialized filter array decoded by XSBFilterWithOp; without it, an
	 * XSBFilters wrapping null is passed. The same requestParams map goes to the query options and
	 * to the helper, and the helper removes the paging keys from it.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/certificate", produces ={ "application/json;charset=UTF-8" }) 
	public HttpEntity<CertsResource>  getCertificates( final HttpServletRequest request,
			@RequestParam(value = "filter", required = false) final String filters,
			@RequestParam(value = "sort", required = false) final Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
	
		// Built before the helper runs, while the map still holds pageSize and pageStartIndex.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams); 
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
		
		XSBFilterWithOp[] filterArray = null;
		if(filters != null) {
		    filterArray = XSBFilterWithOp.
					deSerialize(filters);
		}		
		
		BlobSearchCriteria criteria = certHelper.getBlobSearchCriteria(
				new XSBFilters(filterArray),
				sort, 
				requestParams);
		
		List<CertificateResource>  crts = service.getCertificates(criteria);
		CertsResource resource = resourceAssembler.toResource(request, crts, queryOptions,
				null);
		
		return new ResponseEntity<CertsResource>(resource, HttpStatus.OK);
		
	}
	
	/**
	 * The numeric path id is turned back into the string key the service expects; a non-numeric id
	 * fails Spring's conversion to Long before this method runs.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/certificate/{certificateId}") 
	public HttpEntity<CertResource>  getCertificate( final HttpServletRequest request,
			@PathVariable final Long certificateId) {
	
	
		CertResource resource = resourceAssembler.toCertificateResource(request,
				service.getCertificate(String.valueOf(certificateId)),
				null, null);
		
		return new ResponseEntity<CertResource>(resource, HttpStatus.OK);
		
		
	}


	/**
	 * Replaces the content of an existing certificate from an uploaded file, keeping its name and
	 * type. The current record is fetched first for its type, and the upload stream is opened
	 * before the type test, so an https or ldap update with a bad file extension fails on the
	 * extension.
	 */
	@RequestMapping(method = RequestMethod.POST, params = { "action=update" },
			headers = { "content-type=multipart/form-data" }, value = "/certificate/{certificateId}")
	public HttpEntity<CertResource> updateCertificate(
			final HttpServletRequest request,
			@PathVariable final String certificateId,
			@RequestParam(value = "validate", required = false) final Boolean validate,
			@RequestParam(value="crtFile", required = true) MultipartFile crtFile){
		
		validateInputParam(crtFile," Certificate File is missing");
		InputStream inStream = null;
		
		CertificateResource current = service.getCertificate(certificateId);
		String type = current.getType();
		
		// A missing validate flag is logged as true.
		boolean needValidation = (validate == null)? true : validate.booleanValue();
		logger.info(" Certificate validation flags :" +validate+ "  going to validate: "+needValidation);
		try {
			inStream = getFileUploadInputStream(crtFile);
		} catch (IOException e) {
			throw new XSBException("read " + crtFile.getOriginalFilename(), e);
		}

		if(type.equalsIgnoreCase("https") || type.equalsIgnoreCase("ldap")) {
		    throw new XSBNotSupportedException();
		}

		service.updateCertificate(current, inStream, validate);
		CertResource resource = this.resourceAssembler.toCertificateResource(request,
				service.getCertificate(String.valueOf(certificateId)),
				null, null);
		
		return new ResponseEntity<CertResource>(resource, HttpStatus.OK);

	}
	
	/**
	 * JSON variant of the update. crt must be present, while type and name must be absent because
	 * they cannot be changed here. The type check runs before any stream is built.
	 */
	@RequestMapping(method = RequestMethod.PUT , headers = { "content-type=application/json" }, value = "/certificate/{certificateId}")

	public HttpEntity<CertResource> updateCertificateAsText(final HttpServletRequest request,
			@PathVariable final String certificateId,
			@RequestBody CertificateInput input) {
		logger.info("Received certificate as String ");
		
		validateInputParam(input.getCrt(), " Certificate is missing");
		validateEmptyInputParam(input.getType(), " Type not supported");
		validateEmptyInputParam(input.getName(), " Name not supported");
		CertificateResource current = service.getCertificate(certificateId);
		String type = current.getType();

		if(type.equalsIgnoreCase("https") || type.equalsIgnoreCase("ldap")) {
		    throw new XSBNotSupportedException();
		}

		// The certificate text becomes UTF-8 bytes, because the service reads the content as a
		// stream.
		InputStream inStream = new ByteArrayInputStream(input.getCrt().getBytes(StandardCharsets.UTF_8));
		service.updateCertificate(current, inStream, input.isValidate());
		CertResource resource = this.resourceAssembler.toCertificateResource(request,
				service.getCertificate(String.valueOf(certificateId)),null, null);
		return new ResponseEntity<CertResource>(resource, HttpStatus.OK);

	}
	
		
	
	/**
	 * Creates a certificate from an uploaded file and answers 201 with the stored record. validate
	 * defaults to true when omitted.
	 */
	@RequestMapping(method = RequestMethod.POST,
			headers = { "content-type=multipart/form-data" }, value = "/certificate")
	public HttpEntity<CertResource> addCertificate(
			final HttpServletRequest request,
			@RequestParam(value = "type", required = true) final String type,
            		@RequestParam(value = "name", required = true) final String name,
			@RequestParam(value = "validate", required = false) final Boolean validate,
			@RequestParam(value = "crtFile", required = true) MultipartFile crtFile){
		
		validateInputParam(crtFile," Certificate File is missing");
		validateInputParam(name," Name is missing");
		validateInputParam(type," Type is missing");
		
		InputStream inStream = null;
		
		boolean needValidation = (validate == null)? true : validate.booleanValue();
		logger.info(" Certificate validation flags :" +validate+ "  going to validate: "+needValidation);
		try {
			inStream = getFileUploadInputStream(crtFile);
		} catch (IOException e) {
			throw new XSBException("read " + crtFile.getOriginalFilename(), e);
		}
		
		// only one https/ldap certificate is kept: drop existing ones of the same type
		if (type.equalsIgnoreCase("https") || type.equalsIgnoreCase("ldap")) {
		    // Lists every certificate with empty criteria and deletes each one whose type matches,
		    // ignoring case. These deletions happen before the add, so they stay in effect even if
		    // adding then fails.
		    List<CertificateResource> crts = service.getCertificates(certHelper.getBlobSearchCriteria(new XSBFilters(null), null, null));
		    for(CertificateResource certificate : crts) {
			if (certificate.getType().equalsIgnoreCase(type)) {
			    service.deleteCertificate(String.valueOf(certificate.getId()));
			}
		    }
		}
		
		// The service returns the new id, which is read back to build the response.
		String certificateId = service.addCertificate(name, type, inStream, needValidation);
		
		CertResource resource = this.resourceAssembler.toCertificateResource(request,
				service.getCertificate(String.valueOf(certificateId)), null, null);
		
		return new ResponseEntity<CertResource>(resource, HttpStatus.CREATED);

	}
	
	/**
	 * JSON variant of addCertificate. Unlike the multipart path, it does not remove existing https
	 * or ldap certificates, and it passes input.isValidate() as it is.
	 */
	@RequestMapping(method = RequestMethod.POST,
			headers = { "content-type=application/json" }, value = "/certificate")
	public HttpEntity<CertResource> addCertificateAsText(
			final HttpServletRequest request, 
			@RequestBody CertificateInput input) {
		logger.info("Received certificate as String ");
					
		validateInputParam(input.getCrt(), " Certificate is missing");
		validateInputParam(input.getName()," Name is missing");
		validateInputParam(input.getType()," Type is missing");
		
		InputStream inStream = new ByteArrayInputStream(input.getCrt().getBytes(StandardCharsets.UTF_8));

		String certificateId = service.addCertificate(input.getName(), input.getType(), inStream, input.isValidate());
		
		CertResource resource = this.resourceAssembler.toCertificateResource(request,
				service.getCertificate(String.valueOf(certificateId)), null, null);
		
		return new ResponseEntity<CertResource>(resource, HttpStatus.CREATED);

	}
	
	/**
	 * Streams the stored certificate bytes as an attachment named after the certificate. The view
	 * permission is checked against the certificate's type before any bytes are read.
	 */
	@RequestMapping(method = RequestMethod.GET,  
			value = "/certificate/{certificateId}/download",
			produces ={ "application/json;charset=UTF-8" })
	public void  downloadScript( 
			final HttpServletResponse response,
			@PathVariable final String certificateId){
	
		CertificateResource resource = service.getCertificate(String.valueOf(certificateId));
		service.assertViewPermission(resource.getType(), certificateId);
		downloadCertificate(service.getInputStream(certificateId), resource.getName(), response);

	}
	
	/**
	 * The extension comes from the client's original file name and is compared case-sensitively,
	 * so only lower-case crt, cer and pem pass. A name without an extension gives an empty string
	 * and is rejected.
	 */
	private InputStream getFileUploadInputStream(MultipartFile crtFile) throws IOException  {
		String extension = FilenameUtils.getExtension(crtFile.getOriginalFilename());
		logger.info("Checking extension: "+extension);
		
		if(!(extension.equals("crt") || extension.equals("cer") || extension.equals("pem"))) {
			logger.info("Invalid extension: "+extension);
			throw new InvalidXSBCertificateException("Invalid Certificate File extension. (Only allowed are .crt and .cer)");
		}
		
		return crtFile.getInputStream();
	}
	/**
	 * Only null fails; an empty string or an empty uploaded file passes.
	 */
	private void validateInputParam(Object value, String msg) {
		if (value == null) {
            throw new XSBInvalidParameterException(msg);
        }
	}
	
	// rejects values that must not be supplied
	private void validateEmptyInputParam(Object value, String msg) {
		if (value != null) {
            throw new XSBInvalidParameterException(msg);
        }
	}
	/**
	 * Headers are set before the body is written because they must come before the output. The
	 * try-with-resources block closes the service's stream after copying it in 1024-byte chunks,
	 * and a read or write failure becomes an XSBException naming the file.
	 */
	private void downloadCertificate(InputStream inputStream, String name, final HttpServletResponse response){
		
		response.setHeader("Content-Type", "html/text;charset=UTF-8");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + toHeaderFileName(name) + "\"");
	
		try (InputStream in = inputStream) {
			ServletOutputStream outputStream = response.getOutputStream();
			byte[] buffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
			response.flushBuffer();
		} catch (IOException e) {
			throw new XSBException("download " + name, e);
		}
		response.setStatus(HttpStatus.OK.value());
	
	}

	/**
	 * Control characters, double quotes and backslashes become underscores, so the name cannot end
	 * the quoted filename early or break the header. For example my"cert.pem becomes my_cert.pem,
	 * and a null name becomes the text null.
	 */
	private String toHeaderFileName(String name) {
		return String.valueOf(name).replaceAll("[\\p{Cntrl}\"\\\\]", "_");
	}

    /**
     * Throws XSBCertificateInUseException, with the cloud name as its parameter, while a cloud
     * references the certificate; only the first matching cloud is named. An empty answer, which
     * the helper also returns when its lookup fails, lets the delete go ahead.
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/certificate/{certificateId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void deleteCertificate( 
	    @PathVariable final Long certificateId,
	    @RequestParam(required = false, defaultValue="false") boolean force) {
	String inUseName = certHelper.getCloudNameForCertificateInUse(certificateId);
	if (inUseName != null && !inUseName.isEmpty()) {
	    XSBCertificateInUseException exception = new  XSBCertificateInUseException();
	    exception.setParams(new String[] {inUseName});
	    throw exception;
	}
	service.deleteCertificate(String.valueOf(certificateId));

    }

}
