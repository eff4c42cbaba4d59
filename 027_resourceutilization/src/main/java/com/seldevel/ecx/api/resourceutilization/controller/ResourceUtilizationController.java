/*
 * Serves two GET endpoints that only native admin users may use. The root endpoint asks
 * ResourceUtilizationService for hypervisor and application utilization, puts both into one
 * UtilizationResource, creates metric events from it and returns it. The download endpoint streams
 * the newest tag file from the configured metric output directory as an XML attachment. Both
 * endpoints read the caller's SessionData from SecurityHelper before doing anything else. If no
 * tag file exists, a FileNotFoundException is thrown, which the exception handler in this package
 * turns into a 404.
 */
package com.seldevel.ecx.api.resourceutilization.controller;

import com.seldevel.ecx.api.resourceutilization.resource.UtilizationResource;
import com.seldevel.ecx.api.resourceutilization.service.ResourceUtilizationService;
import com.seldevel.ecx.api.resourceutilization.util.MetricUtility;
import com.seldevel.ecx.api.resourceutilization.util.Utility;
import com.syncsort.dp.xsb.service.commons.SessionData;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ResourceUtilizationController {

	private static final Logger logger = LoggerFactory.getLogger(ResourceUtilizationController.class);
	
	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	private ResourceUtilizationService resourceUtilizationService;
	
	@Autowired
	MetricUtility metricUtility;
	
	/**
	 * Filled from the metric.outputdir property; this is the directory that download searches for
	 * tag files.
	 */
	@Autowired
	@Value("${metric.outputdir}")
	public String outputDir;
	
	private static final String APPLICATION_XML = "application/xml";
	
	@RequestMapping(method = RequestMethod.GET, value = "/")
	public HttpEntity<UtilizationResource> getUtilization() {
		SessionData sessionData = securityHelper.getSessionData();
		UtilizationResource utilizationResource = new UtilizationResource();
		// A non-admin caller gets 403 with an empty UtilizationResource: neither service is called
		// and no metric events are created.
		if (sessionData.isNativeAdminUser()) {
			// Both parts are set before createMetricEvents runs, because that call receives this
			// same object and reads whatever it holds at that moment.
			utilizationResource.setHypervisorsUtilizationResource(resourceUtilizationService.getHypervisorsUtilization());
			utilizationResource.setApplicationsUtilizationResource(resourceUtilizationService.getApplicationsUtilization(sessionData.getSessionId()));
			
			//create SLM metric events
			metricUtility.createMetricEvents(utilizationResource);
			
			return new ResponseEntity<UtilizationResource>(utilizationResource, HttpStatus.OK);
		}
		else {
			return new ResponseEntity<UtilizationResource>(utilizationResource, HttpStatus.FORBIDDEN);	
		}
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/download", produces = APPLICATION_XML)
	@ResponseBody
    public void download(HttpServletResponse response) throws IOException, FileNotFoundException {
		
		
		// The check runs before the file lookup, so a forbidden caller gets a bare 403 with no
		// body, even when a tag file exists.
		if (!securityHelper.getSessionData().isNativeAdminUser()) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		// An empty Optional means no tag file was found in outputDir.
		Optional<File> tagFile = Utility.findLatestSlmTagFile(Optional.of(outputDir));
    	if(tagFile.isPresent()) { 
	    	File file = tagFile.get();
	    	
	    	InputStream iStream = new FileInputStream(tagFile.get());
	        response.setContentType(ResourceUtilizationController.APPLICATION_XML);
	        // The attachment keeps the file's own name, and Content-Length is taken from the file
	        // size on disk.
	        response.setHeader("Content-Disposition", "attachment; filename=" + file.getName());
	        response.setHeader("Content-Length", String.valueOf(file.length()));
	        FileCopyUtils.copy(iStream, response.getOutputStream());
    	}
    	else {
    		// Thrown with no message, so the 404 handler's message parameter is null.
    		throw new FileNotFoundException();
    	}
	}
}
