/*
 * Writes an uploaded multipart file to disk beneath a base folder fixed at construction,
 * optionally inside a sub-folder the caller names, and returns the cleaned file name. Two checks
 * guard the name before anything is written: one on the raw text, one on the resolved path.
 */
package com.seldevel.ecx.api.fileops.service;

import com.seldevel.ecx.api.fileops.exception.FileOpsException;
import com.seldevel.ecx.api.fileops.property.FileStorageProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Stores uploaded files in the folder named by {@code file.upload-dir}, or in {@code location}
 * (taken relative to that folder unless absolute) when the caller gives one.
 */
public class FileStorageService {

	/**
	 * Absolute and normalized, so the prefix comparison in storeFile compares like with like.
	 */
	private final Path fileStorageLocation;

	public FileStorageService() {
		// A fresh properties object is made here; a null upload dir falls back to ".", the
		// process's working directory.
		String uploadDir = new FileStorageProperties().getUploadDir();
		this.fileStorageLocation = Paths.get(uploadDir == null ? "." : uploadDir).toAbsolutePath().normalize();
	}

	public String storeFile(MultipartFile file, String location) {
		// cleanPath folds separators and resolvable dot segments; any ".." left is refused, as is
		// any name merely containing two dots, such as "a..b".
		String fileName = StringUtils.cleanPath(file.getOriginalFilename());
		if (fileName.contains("..")) {
			throw new FileOpsException("Filename contains invalid path sequence " + fileName);
		}
		// Under Path.resolve an absolute location replaces the base, and a blank or null location
		// keeps the base. For example, location "in" and name "a.txt" give <base>/in/a.txt.
		Path dir = StringUtils.hasText(location) ? fileStorageLocation.resolve(location).normalize() : fileStorageLocation;
		Path target = dir.resolve(fileName).normalize();
		// The target must lie under dir and differ from it; an empty name resolves to dir itself
		// and is refused.
		if (!target.startsWith(dir) || target.equals(dir)) {
			throw new FileOpsException("Filename contains invalid path sequence " + fileName);
		}
		try (InputStream in = file.getInputStream()) {
			// The folder is created before the copy, and REPLACE_EXISTING overwrites a file of the
			// same name. The cleaned name is returned, not the full path.
			Files.createDirectories(dir);
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
			return fileName;
		} catch (IOException ex) {
			throw new FileOpsException("Could not store file " + fileName, ex);
		}
	}
}
