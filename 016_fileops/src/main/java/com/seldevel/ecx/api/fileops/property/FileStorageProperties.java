/*
 * Holds the upload directory, which the constructor reads from the file.upload-dir key of the
 * classpath resource application.properties.
 */
package com.seldevel.ecx.api.fileops.property;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FileStorageProperties {
	private String uploadDir;

	public String getUploadDir() {
		return uploadDir;
	}

	public void setUploadDir(String uploadDir) {
		this.uploadDir = uploadDir;
	}

	public FileStorageProperties() {
		try (InputStream input = FileStorageProperties.class.getClassLoader().getResourceAsStream("application.properties")) {
			Properties prop = new Properties();

			// If the resource is missing or an IOException is caught, uploadDir stays null and
			// construction still succeeds.
			if (input == null) {
				System.out.println("Sorry, unable to find config.properties");
				return;
			}
			//load a properties file from class path
			prop.load(input);
			uploadDir = prop.getProperty("file.upload-dir");
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
