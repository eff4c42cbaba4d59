/*
 * Serves script operations for the controller on top of ScriptStore: it rejects null ids, fills in
 * default or de-duplicated descriptions, and copies uploaded files to a temporary file before
 * handing a stream to the store. Create and full update share one helper that calls store create
 * or store update depending on a flag. The saved script is then read back through scriptStore.get,
 * so callers receive the stored form. Downloads stream the stored content straight into the
 * servlet response. Permission and type checks are left to ScriptStore.
 */
package com.seldevel.ecx.api.script.domain;

import com.seldevel.ecx.api.script.exception.ScriptDoesNotExistException;
import com.syncsort.dp.xsb.api.commons.exception.XSBDownloadException;
import com.syncsort.dp.xsb.api.commons.exception.XSBUploadException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 * This class provides script data to the controller.
 */
public class ControllerProvider {
	private static final Logger logger = LoggerFactory.getLogger(ControllerProvider.class);
	
	/**
	 * The %s is filled with the current time in milliseconds to form the temporary file prefix.
	 */
	public static final String TEMPFILENAME = "ScriptTempFile_%s";
	public static final String TEMPFILEEXT = ".tmp";
	public static final Long MAX_INTEGER = new Long(2147483647L);
	
	private static final String TEXT_X_SH = "text/x-sh";
    private static final String TEXT_X_SHELLSCRIPT = "text/x-shellscript";
    private static final String TEXT_PLAIN = "text/plain";
    
    private static final boolean RESTRICT_SCRIPTS_BY_CONTENT_TYPE = false;
	
	@Autowired
	private ScriptStore scriptStore;
	
	
	/**
	 * Only scripts the caller may view come back from getAll, so only those are compared for
	 * duplicate descriptions.
	 */
	public Script createScript(Script script, MultipartFile scriptFile) {
		List<Script> allScripts = this.scriptStore.getAll();
		// if description is null, set the same as name
		if (script.getDescription() == null) {
			script.setDescription(script.getName());
		}
		// if description is the same, add suffix	
		if (allScripts.size() > 0) {
			// Each match appends that list index. For example, "backup" matching at index 2
			// becomes "backup2", and if "backup2" also matches at index 5 it becomes "backup25".
			for (int outer=0; outer < allScripts.size(); outer++) {
				String listDescription = allScripts.get(outer).getDescription();
				if (listDescription != null && listDescription.equals(script.getDescription())) {
					script.setDescription(script.getDescription() + outer);
				}
			}
		}
		
		// Reading back through get applies the view permission check and returns the type without
		// the store's "script:" prefix.
		String id = createScriptUsingTempFile(script, scriptFile);
		return this.scriptStore.get(id);
	}
	
	/**
	 * A null scriptFile leaves the content untouched, because the store then performs a
	 * metadata-only update.
	 */
	public Script updateScript(Script script, MultipartFile scriptFile) {
		String id = updateScriptUsingTempFile(script, scriptFile);
		return this.scriptStore.get(id);
	}
	
	/**
	 * Writes the Script contents to the response and provides
	 * the Script object with metadata.
	 * @param id				- Id of the Script.
	 * @param httpResponse	- Servlet's response object.
	 * @return Script		- With metadata
	 */
	public Script downloadScript(String id, HttpServletResponse httpResponse){
		// A null id is reported as not found, so it never reaches the Long parsing inside the
		// store.
		if (id == null){
			throw new ScriptDoesNotExistException("Empty Id.");
		}
		Script script = this.scriptStore.get(id);
		
		// Headers are set before any bytes are written, because they cannot change once the
		// response is committed.
		httpResponse.setHeader("Content-Type", TEXT_PLAIN + ";charset=UTF-8");
		httpResponse.setHeader("Content-Disposition", "attachment; filename="+ script.getName());
		
		// The try-with-resources closes the store stream, while writeToResponse closes the servlet
		// output stream.
		try (InputStream scriptStream = this.scriptStore.getInputStream(id)) {
			writeToResponse(scriptStream, httpResponse, logger);
		} catch (IOException e) {
			throw new XSBDownloadException(e.getMessage(), e);
		}
		
		// Set the HTTP status to 200 to indicate that download is a success
		httpResponse.setStatus(HttpStatus.OK.value());
		return script;
	}
	
	public Script getScript(String id){
		if (id == null){
			throw new ScriptDoesNotExistException("Empty Id.");
		}
		return this.scriptStore.get(id);
	}

	
	public List<Script> getScripts(){
		return this.scriptStore.getAll();
	}
	
	/**
	 * ScriptStore checks permission, in-use edges and the script type before removing anything.
	 */
	public void deleteScript(String id){
		if (id == null){
			throw new ScriptDoesNotExistException("Empty Id.");
		}
		this.scriptStore.delete(id);
	}
	
	private String createScriptUsingTempFile(Script script, MultipartFile scriptFile){
		return processsScriptUsingTempFile(script, scriptFile, false);
	}
	
	private String updateScriptUsingTempFile(Script script, MultipartFile scriptFile){
		return processsScriptUsingTempFile(script, scriptFile, true);
	}
	
	private String processsScriptUsingTempFile(Script script, MultipartFile scriptFile, boolean update){
		InputStream inputStream = null;
		Path tempFile = null;
		try {
			// With no file, inputStream stays null, and the store receives a null stream.
			if (scriptFile !=null) {
				// Files.createTempFile adds its own unique part to the prefix, so two uploads in
				// the same millisecond still get separate files.
				tempFile = Files.createTempFile(String.format(TEMPFILENAME, System.currentTimeMillis()), TEMPFILEEXT);
				try (InputStream uploadStream = scriptFile.getInputStream()) {
					// The whole upload is written to disk before the store sees any data.
					Files.copy(uploadStream, tempFile, StandardCopyOption.REPLACE_EXISTING);
				}
				inputStream = new FileInputStream(tempFile.toRealPath().toString());
			}
			if (update){
				this.scriptStore.update(script, inputStream);
				// The store's update returns nothing, so the incoming id is returned instead.
				return script.getId();
			}
			return this.scriptStore.create(script, inputStream);
			
		} catch (IOException e) {
			// Any I/O failure while copying or opening the file becomes XSBUploadException.
			throw new XSBUploadException(e.getMessage(), e);
		} finally {
			// Cleanup failures are only logged, so they never replace the result or the original
			// exception.
			if (null != tempFile) {
				try {
					Files.delete(tempFile);
				} catch (IOException e) {
					logger.warn("IOException deleting temporary file: " + tempFile.getFileName());
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.warn("Warning. Failed to close outputstream: " + e.getMessage());
				}
			}
					
		}
	}
	
	/**
	 * Utility method to write binaries to an http response.
	 * 
	 * @param inputStream	- Stream where the file is read from.
	 * @param httpResponse	- Servlet's response object.
	 * @param logger		- Logger for the calling method.
	 */
	private static void writeToResponse(InputStream inputStream, HttpServletResponse httpResponse, Logger logger){
		OutputStream outputStream = null;
		long length = 0;

		try {
			outputStream = httpResponse.getOutputStream();
			// IOUtils.copy reads to end of stream and returns the number of bytes copied, which is
			// then used as the content length.
			length = IOUtils.copy(inputStream, outputStream);
			httpResponse.setContentLength((int) length);
			outputStream.flush();
			// flushBuffer commits the response, sending the status and headers together with the
			// body.
			httpResponse.flushBuffer();

		} catch (IOException e) {
			throw new XSBDownloadException(e.getMessage(), e);
		} finally {
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.warn("Warning Failed to close outputstream: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * A null stream tells the store to update metadata only, and a missing description falls back
	 * to the script name.
	 */
	public Script updateScript(Script script) {
		if (script.getDescription() == null) {
			script.setDescription(script.getName());
		}
		this.scriptStore.update(script, null);
		return this.scriptStore.get(script.getId());
		
	}
}
