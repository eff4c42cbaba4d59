/*
 * Accepts multipart uploads over HTTP POST and passes each file to a new FileStorageService, which
 * stores it under an optional location and returns the stored name. The single-file handler wraps
 * that name, a fixed success message, the content type and the size in an UploadFileResponse with
 * status 200. The multi-file handler runs the single-file handler once per part, in request order.
 */
package com.seldevel.ecx.api.fileops.controller;

import com.seldevel.ecx.api.fileops.payload.UploadFileResponse;
import com.seldevel.ecx.api.fileops.service.FileStorageService;
import com.wordnik.swagger.annotations.Api;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Api(FileController.Documentation.TITLE)
@Controller
public class FileController {
	
	public static final class Documentation {
		public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_FILEOPS_TITLE";
	}

	private static final Logger logger;
	static {
		logger = LoggerFactory.getLogger(FileController.class);
	}
	
    @RequestMapping(value = "/upload", method = RequestMethod.POST)
    public HttpEntity<UploadFileResponse> uploadFile(@RequestParam("file") MultipartFile file, @RequestParam(required = false) String location) {
    	// cleanPath normalizes the client-supplied name only for this log line; storeFile still
    	// receives the unmodified MultipartFile.
    	logger.info("Uploading file: " + StringUtils.cleanPath(file.getOriginalFilename()));
    	// A new service instance is built on every call rather than injected.
    	FileStorageService fileStorageService = new FileStorageService();
        String fileName = fileStorageService.storeFile(file, location);
        UploadFileResponse response = new UploadFileResponse(fileName, "Successfully uploaded", file.getContentType(), file.getSize());
        return new ResponseEntity<>(response, HttpStatus.OK);
    }

    @PostMapping("/uploadMultipleFiles")
    @ResponseBody
    public List<HttpEntity<UploadFileResponse>> uploadMultipleFiles(@RequestParam("files") MultipartFile[] files,@RequestParam(required = false) String location) {
        // Each list entry is the full ResponseEntity returned by uploadFile, so an exception
        // thrown for any file stops the stream and no list is returned.
        return Arrays.asList(files)
                .stream()
                .map(file -> uploadFile(file, location))
                .collect(Collectors.toList());
    }
}
