/*
 * Unpacks a zip archive into a subfolder named after the archive, packs chosen files of a
 * directory into a new zip, and deletes unpacked files afterwards. unzipFile takes the subfolder
 * path from getUnzipSubDir, creates the folders, copies each entry through one shared buffer and
 * returns the entry names. cleanupExtracedFiles walks the same kind of folder and hands each name
 * to cleanupExtractedFile, then may delete the folder itself. zipFiles is static and uses no
 * instance state, so it can be called without an object.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.utils;

import com.syncsort.dp.xsb.commons.XSBException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCommonUtils {
	private static final Logger logger = LoggerFactory.getLogger(AppCommonUtils.class);

	/**
	 * Size in bytes of every copy buffer here, and of the BufferedOutputStream used for each
	 * unpacked file.
	 */
	static final int BUFFERLEN = 2048;
	/*
	 * Unzip the file to the unzip folder
	 * */
	public String[] unzipFile(String zipFilePath, String unzipFolder) {
		String[] extractedFiles = null;
		// These checks sit outside the try, so a null or empty argument reaches the caller as
		// XSBException instead of being logged and swallowed below.
		if (unzipFolder == null || unzipFolder.length() < 1)
			throw new XSBException("Invalid unzip folder path");
		if (zipFilePath == null || zipFilePath.length() < 1)
			throw new XSBException("Invalid zip file name");

		ZipInputStream zis = null;
		List<String> extractedFileList = null;
		try {
			// mkdir makes only the last level, so the parent of unzipFolder must already exist.
			File funzipDir = new File(unzipFolder);
			if (!funzipDir.exists()) {
				try {
					funzipDir.mkdir();
				} catch (Exception e) {
					logger.error("Failed to create unzip folder "
							+ funzipDir + "; err "
							+ e.getMessage()
							);
					throw new XSBException("Failed to create unzip folder"
							+ funzipDir + "; err "
							+ e.getMessage()
							);
				}
			}

			// For zipFilePath /tmp/in/logs.zip and unzipFolder /tmp/out this is /tmp/out/logs; a
			// name without ".zip" throws here, the catch below logs it, and the method returns an
			// empty array.
			String unzipSubDir = getUnzipSubDir(zipFilePath, unzipFolder);
			File funzipSubDir = new File(unzipSubDir);
			if (!funzipSubDir.exists()) {
				try {
					funzipSubDir.mkdir();
				} catch (Exception e) {
					logger.error("Failed to create unzip folder "
							+ funzipDir + "; err "
							+ e.getMessage()
							);
					throw new XSBException("Failed to create unzip folder"
							+ funzipDir + "; err "
							+ e.getMessage()
							);
				}
			}
			zis = new ZipInputStream(new BufferedInputStream(
									new FileInputStream(zipFilePath)));
			ZipEntry zentry = null;
			byte[] buffer = new byte[BUFFERLEN];
			// The list is created only after the archive is opened, so a failure before this point
			// leaves it null and yields an empty result.
			if (extractedFileList == null)
				extractedFileList = new ArrayList<String>();
			while ((zentry = zis.getNextEntry()) != null) {
				String currentFileName = zentry.getName();
				// Names are recorded before the path check and the copy, so skipped or failed
				// entries still appear in the returned array.
				extractedFileList.add(currentFileName);
				logger.debug("Extracting current file: " + currentFileName);
				File fCurrentFile = new File(unzipSubDir
											+ File.separator
											+ currentFileName);
				// skip entries which would be written outside of the unzip sub directory
				if (!fCurrentFile.getCanonicalPath().startsWith(
						funzipSubDir.getCanonicalPath() + File.separator)) {
					logger.error("Skipping zip entry outside of unzip folder: " + currentFileName);
					continue;
				}
				// For an entry "a/b/c.txt" this is the subfolder's a/b, built with mkdirs because
				// the archive may not list its folders as entries.
				File parentDir = new File(fCurrentFile.getParent());
				if (!parentDir.exists()) {
					try {
						parentDir.mkdirs();
					} catch (Exception e) {
						logger.error("Failed to create unzip subfolder "
								+ funzipDir + "; err "
								+ e.getMessage()
								);
						continue;
					}
				}
				// Folder entries have no data, so they only create the folder.
				if (zentry.isDirectory()) {
					fCurrentFile.mkdirs();
					continue;
				}
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(
														new FileOutputStream(fCurrentFile), 
														BUFFERLEN);
					int count;
					// On a ZipInputStream, read returns only the current entry's bytes and ends at
					// that entry's end, so this copies exactly one entry.
					while ((count = zis.read(buffer, 0, BUFFERLEN)) > 0)
						bos.write(buffer, 0, count);
				} finally {
					if (bos != null) {
						bos.flush();
						bos.close();
					}
				}
			}

		} catch (Exception e) {
			// Errors are logged, not rethrown; the names gathered so far are still returned, so a
			// non-empty result does not prove every file was written.
			logger.error("Exception caught on unzip file: "
					+ zipFilePath + "; exception: " 
					+ e.getClass().getName()
					+ "; err: " + e.getMessage()
					);

		} finally {
			if (zis != null) {
				try {
					try {
						// closeEntry sits in its own try so close still runs if closeEntry throws.
						zis.closeEntry();
					} finally {
						zis.close();
					}
				} catch (Exception e) {
					logger.warn("Failed to close zip file handle "
							+ e.getMessage()
							);
				}
			}
		}

		// nothing was extracted when the zip file could not be opened
		if (extractedFileList == null)
			return new String[0];

		// toArray fills the presized array in list order, which is the archive's entry order.
		extractedFiles = new String[extractedFileList.size()];
		extractedFiles = extractedFileList.toArray(extractedFiles);

		return extractedFiles;
	}
	/*
	 * This method zip a set of files to the zip file
	 * */
	public static boolean zipFiles(String srcDir, String[] srcFileList,
									String zipDir, String zipFileName,
									String filePattern) throws Exception {
		// Set to true after each file is copied and to false on any failure, so the result
		// reflects the last file handled.
		boolean bZip = false;
		int bytes = 0;
		byte[] buffer = new byte[BUFFERLEN];

		ZipOutputStream zipOutStream = null;
		try {
			File fsrc = new File(srcDir);
			// A missing source folder returns false before any zip file is created.
			if (!fsrc.exists())
				return bZip;

			File fzipDir = new File(zipDir);
			if (!fzipDir.exists())
				fzipDir.mkdir();

			// A null or empty list means every name in srcDir is a candidate.
			if (srcFileList == null || srcFileList.length < 1)
				srcFileList = fsrc.list();

			// The zip is written to zipFileName exactly as given; zipDir is only created, not
			// joined to it.
			zipOutStream = new ZipOutputStream(new FileOutputStream(zipFileName));
			logger.debug("Zip log files on dir " + zipDir + " to zip file: "
					+ zipFileName);
			for (String currentFile : srcFileList) {
				// With filePattern "log", names a.log, b.log.zip and c.txt leave only a.log, since
				// names ending in "zip" are also skipped.
				if (!currentFile.contains(filePattern))
					continue;
				if (currentFile.endsWith("zip"))
					continue;
				FileInputStream fin = null;
				try {
					String absFilePath = srcDir + File.separator + currentFile;
					zipOutStream.putNextEntry(new ZipEntry(currentFile));
					fin = new FileInputStream(absFilePath);
				} catch (Exception e) {
					bZip = false;
					logger.debug("Zip exception: " + e.getClass().getName() + "; err: "
							+ e.getMessage());
					continue;
				}

				try {
					while ((bytes = fin.read(buffer)) > 0)
						zipOutStream.write(buffer, 0, bytes);
					bZip = true;
				} catch (Exception e) {
					bZip = false;
				} finally {
					zipOutStream.flush();
					zipOutStream.closeEntry();
					fin.close();
				}
			}
		} catch (Exception e) {
			logger.debug("Compression failed, " + e.getClass().getName() + "; err: "
					+ e.getMessage());
			bZip = false;
		} finally {
			// Errors from this final flush or close are not caught and reach the caller through
			// the declared throws.
			if (zipOutStream != null) {
				zipOutStream.flush();
				zipOutStream.close();
			}
		}

		return bZip;
	}
	/*
	 * This method gets the unzip sub directory name from given zip file
	 * */
	public String getUnzipSubDir(String zipAbsFilePath, String unzipDir) {
		String unzipSubFolder = null;
		File fZipAbsFilePath = new File(zipAbsFilePath);
		String fileName = fZipAbsFilePath.getName();
		
		// indexOf finds the first ".zip", so "a.zip.zip" gives "a"; ipos must be above zero, so a
		// name that is just ".zip" throws.
		int ipos = fileName.indexOf(".zip");
		if (ipos > 0)
			unzipSubFolder = unzipDir + File.separator + fileName.substring(0, ipos);
		else
			throw new XSBException("Zip file name does not have .zip suffix");

		return unzipSubFolder;
	}
	/*
	 * the method is used to cleanup extracted files under specified directory
	 * */
	public void cleanupExtracedFiles(String unzipSubDir, boolean includeDir) {
		if (unzipSubDir == null) {
			logger.warn("Invalid unzip subdirectory path, the unzip files cannot be removed");
			return;
		}

		File funzipSubDir = new File(unzipSubDir);
		if (!funzipSubDir.exists()) {
			logger.debug("The directory " + unzipSubDir + " does not exist, to skip the cleanup");
			return;
		}
		
		// Only top-level names are passed on, and File.delete removes a subfolder only when it is
		// empty.
		String[] allFiles = funzipSubDir.list();
		for (String currentFile : allFiles) 
			cleanupExtractedFile(funzipSubDir, currentFile);
		
		// The folder itself is deleted last, after its contents, because File.delete does not
		// remove a non-empty folder.
		if (includeDir) {
			try {
				funzipSubDir.delete();
			} catch (Exception e) {
				logger.warn("Failed to delete dir: " + unzipSubDir
								+ "; cause: " + e.getClass().getName()
								+ "; err: " + e.getMessage()
								);
			}
		}
	}
	/*
	 * the method is used to cleanup specified file
	 * */
	public void cleanupExtractedFile(File fUnzipSubDir, String currentFile) {
		if (!fUnzipSubDir.exists()) {
			logger.debug("The directory " + fUnzipSubDir.getPath() + " does not exist, to skip the cleanup");
			return;
		}
		try {
			// The name is resolved against the folder's path, so currentFile must be relative to
			// it.
			File fCurrentFile = new File(fUnzipSubDir.getPath(), currentFile);
			fCurrentFile.delete();
		} catch (Exception e) {
			logger.warn("Failed to delete file: " + currentFile
					+ "; cause: " + e.getClass().getName()
					+ "; err: " + e.getMessage()
					);
		}
	}

}
