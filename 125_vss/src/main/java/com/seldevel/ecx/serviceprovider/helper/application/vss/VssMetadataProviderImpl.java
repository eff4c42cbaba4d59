/*
 * Turns a zip of VSS manifest XML files into metadata object trees, and can also write them out as
 * JSON. The zip entry points unzip the archive into a subfolder and sort its entries by whether
 * their names contain "backup" or "writer". They parse each XML file through XmlJsonUtils into a
 * parsing tree, then copy that tree field by field into a VssBackupDocMetadata or
 * VssWriterDocMetadata tree through the chain of map methods. The VM name comes from the zip's
 * file name, and the VM id is passed in by the caller. Each zip entry point hands the extraction
 * subfolder to cleanupExtracedFiles in a finally block.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss;

import com.seldevel.ecx.serviceprovider.helper.application.type.VssBackupDocMetadata;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssBackupDocMetadata.VssBackupComps;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssBackupDocMetadata.VssBackupComps.VssWriterComps;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssBackupDocMetadata.VssBackupComps.VssWriterComps.VssComps;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssBackupDocMetadata.VssBackupComps.VssWriterComps.VssComps.VssWriterBackupMetadata;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations.VssDatabase;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations.VssDatabaseFiles;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations.VssDatabaseLogFiles;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations.VssDependency;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations.VssExcludeFiles;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations.VssFileExclusions;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations.VssFileGroup;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations.VssFileList;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssIdentification;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssRetoreMethod;
import com.seldevel.ecx.serviceprovider.helper.application.vss.utils.AppCommonUtils;
import com.seldevel.ecx.serviceprovider.helper.application.vss.utils.XmlJsonUtils;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssBackupDocumentParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssBackupLocationsParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssBackupLocationsParsing.ExcludeFilesParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssBackupLocationsParsing.FileGroupParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssBackupLocationsParsing.FileListParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssBackupLocationsParsing.VssDatabaseFilesParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssBackupLocationsParsing.VssDatabaseLogFilesParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssBackupLocationsParsing.VssDatabaseParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssBackupLocationsParsing.VssDependencyParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssBackupLocationsParsing.VssExcludeFilesParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssCompsParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssCompsParsing.VssWriterBackupMetadataParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssWriterCompsParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssWriterDocumentParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssWriterDocumentParsing.VssIdentificationParsing;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssWriterDocumentParsing.VssRestoreMethodParsing;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no state between calls apart from its two helper fields; every result goes to a return
 * value or to a list the caller supplies.
 */
public class VssMetadataProviderImpl {
	private static final Logger logger = LoggerFactory.getLogger(VssMetadataProviderImpl.class);
	/**
	 * Parses XML into the parsing classes and marshals metadata to JSON; setXMLJsonUtils can
	 * replace it, and must do so before any parse call if it is to take effect.
	 */
	private XmlJsonUtils xmlJsonUtils = new XmlJsonUtils();
	/**
	 * Does the unzipping, works out the extraction subfolder path and does the cleanup for all
	 * three zip entry points; setAppCommonUtils can replace it.
	 */
	private AppCommonUtils appCommonUtils = new AppCommonUtils();
	
	/**
	 * Unzips zipBackupDoc and appends one metadata object per writer or backup XML entry to the
	 * lists passed in, and writes no JSON. Results reach the caller only through those lists. A
	 * parse failure throws XSBException out of the loop and stops it, and entries already appended
	 * stay in the lists.
	 */
	public void getVssMetadataFMZip(String zipBackupDoc, String unzipFolder, 
			String outputDir, String vmUUID, 
			List<VssBackupDocMetadata> vssbackupDataList,
			List<VssWriterDocMetadata> vsswriterDataList) {
		
		String[] xmlFiles = null;
		String unzipSubDir = null;
		
		try {
			// The inner try turns any unzip or subfolder error into a null file list, so the
			// single check below covers both a failed unzip and a null return.
			try {
				xmlFiles = this.appCommonUtils.unzipFile(zipBackupDoc, unzipFolder);
				unzipSubDir =  this.appCommonUtils.getUnzipSubDir(zipBackupDoc, unzipFolder);
			} catch (Exception e) {
				xmlFiles = null;
				logger.error("Failed to unzip file: " + zipBackupDoc + " to directory: " + unzipFolder + "; exception: " + e.getClass().getName() + "; err: " + e.getMessage());
			}
			
			// This variant reports a failed extraction by throwing, while the two array-returning
			// variants log and return null; the outer finally runs in both cases.
			if (xmlFiles == null) {
				throw new XSBException("Failed to extract files from zip: " + zipBackupDoc);
			}
			
			String vmName = getVMName(zipBackupDoc);
			
			for (int i = 0; i < xmlFiles.length; ++i) {
				VssBackupDocumentParsing currentBackupDoc = null;
				
				if (!xmlFiles[i].contains("backup") && !xmlFiles[i].contains("writer")) {
					continue;
				}
				
				String filePath = outputDir + File.separator + xmlFiles[i].replace(".xml", ".json");
				// Entry names are joined to the extraction subfolder to form the path handed to
				// the parser, because the entry name alone is relative.
				String xmlPath = unzipSubDir + File.separator + xmlFiles[i];
				
				// The writer test comes first, so a name containing both "writer" and "backup" is
				// parsed as a writer document; names containing neither were skipped above.
				if (xmlFiles[i].contains("writer")) {
					if (vsswriterDataList == null) {
						vsswriterDataList = new ArrayList<VssWriterDocMetadata>();
					}
					
					// The one-argument overload takes its encoding from getEncoding.
					VssWriterDocumentParsing currentWriterDoc = this.getVssWriterDocMetadata(xmlPath);
					
					VssWriterDocMetadata vssWriterMdata = new VssWriterDocMetadata();
					mapVssWriterDocToVssWriterMetadata(currentWriterDoc, vssWriterMdata, vmUUID, vmName);
					vsswriterDataList.add(vssWriterMdata);
				} else if (xmlFiles[i].contains("backup")) {
					if (vssbackupDataList == null) {
						vssbackupDataList = new ArrayList<VssBackupDocMetadata>();
					}
					
					// The one-argument overload parses backup documents as UTF-16LE.
					currentBackupDoc = this.getVssBackupDocMetadata(xmlPath);
					
					VssBackupDocMetadata vssBackupMdata = new VssBackupDocMetadata();
					mapVssBackupDocParsingToVssBackupMetadata(currentBackupDoc, vssBackupMdata, vmUUID, vmName);
					vssbackupDataList.add(vssBackupMdata);
				}
			}
		} finally {
			// Runs on success, on the XSBException for a failed extraction and on any parse
			// failure; when extraction failed, unzipSubDir is still null at this point.
			this.appCommonUtils.cleanupExtracedFiles(unzipSubDir, true);
		}
	}
	
	/**
	 * Takes the text between the last path separator and the first "-vss_manifests" in the zip
	 * path, and returns null for a null path or a path without that marker. The marker is expected
	 * after the last separator.
	 */
	public String getVMName(String zipBackupDoc) {
		String vmName = null;
		
		if (zipBackupDoc == null) {
			return vmName;
		}
		
		if (!zipBackupDoc.contains("-vss_manifests")) {
			return vmName;
		}
		
		// Example with "/" as separator: for "/data/vm01-vss_manifests.zip" the last separator is
		// at index 5, so the start is 6 and the result is "vm01". A separator found at index 0 is
		// not greater than 0, so the start stays 0 and "/vm01-vss_manifests.zip" yields "/vm01".
		int startIndex = (zipBackupDoc.lastIndexOf(File.separator) > 0)? (zipBackupDoc.lastIndexOf(File.separator) + 1) : 0;
		
		vmName = zipBackupDoc.substring(startIndex, zipBackupDoc.indexOf("-vss_manifests"));
		
		return vmName;
	}
	
	
	/**
	 * Parses every entry whose name lacks "writer" as a backup document, and writes one JSON file
	 * per entry into outputDir when every stream could be opened. It returns null when extraction
	 * fails. Otherwise it returns the result of getVssBackupDocMetadatas, which is null when no
	 * entry qualified and holds only the documents that parsed.
	 */
	public VssBackupDocMetadata[] getVssBackupDocMetadataFMZip(String zipBackupDoc, String vmUUID,
			String unzipFolder, String outputDir) {
		
		String[] xmlFiles = null;
		String unzipSubDir = null;
		VssBackupDocMetadata[] vssBackupMetaArray = null;
		
		try {
			try {
				xmlFiles = this.appCommonUtils.unzipFile(zipBackupDoc, unzipFolder);
				unzipSubDir =  this.appCommonUtils.getUnzipSubDir(zipBackupDoc, unzipFolder);
			} catch (Exception e) {
				xmlFiles = null;
				logger.error("Failed to unzip file: " + zipBackupDoc + " to directory: " + unzipFolder + "; exception: " + e.getClass().getName() + "; err: " + e.getMessage());
			}
			
			if (xmlFiles == null) {
				logger.error("Failed to extract files from zip: " + zipBackupDoc);
				return null;
			}
			
			// Streams are meant to line up by index with parseDocs: the stream for entry
			// "x_backup.xml" is outputDir/x_backup.json, because replace swaps every ".xml" in the
			// name for ".json".
			List<OutputStream> ofs = new ArrayList<OutputStream>();
			
			List<String> parseDocs = new ArrayList<String>();
			for (int i = 0; i < xmlFiles.length; ++i) {
				if (xmlFiles[i].contains("writer")) {
					continue;
				}
				
				String filePath = outputDir + File.separator + xmlFiles[i].replace(".xml", ".json");
				// If a stream cannot be opened the document is still queued, so ofs ends up
				// shorter than parseDocs; getVssBackupDocMetadatas then writes JSON for none of
				// the documents rather than for the wrong ones.
				try {
					ofs.add(new FileOutputStream(filePath));
				} catch (Exception e) {
					logger.debug("Failed to create output stream for file: " + filePath + "; err: " + e.getMessage());
				}
				
				xmlFiles[i] = unzipSubDir + File.separator + xmlFiles[i];
				parseDocs.add(xmlFiles[i]);
			}
			
			String vmName = getVMName(zipBackupDoc);
			
			String[] parseDocsArray = new String[parseDocs.size()];
			parseDocsArray = parseDocs.toArray(parseDocsArray);
			
			OutputStream[] outputStreamArray = null;
			
			// An empty stream list leaves outputStreamArray null, which also turns JSON output
			// off.
			if (ofs != null && ofs.size() > 0) {
				outputStreamArray = new OutputStream[ofs.size()];
				outputStreamArray = ofs.toArray(outputStreamArray);
			}
			
			// The inner finally closes the streams even when parsing throws, and it runs before
			// the outer finally cleans up the extraction folder.
			try {
				vssBackupMetaArray = this.getVssBackupDocMetadatas(parseDocsArray, outputStreamArray, vmUUID, vmName);
			} finally {
				// closeQuietly swallows close errors, so a failed close neither hides a parse
				// exception nor raises one of its own.
				ofs.forEach(IOUtils::closeQuietly);
			}
		} finally {
			this.appCommonUtils.cleanupExtracedFiles(unzipSubDir, true);
		}
		
		return vssBackupMetaArray;	
	}
	
	/**
	 * Works like getVssBackupDocMetadataFMZip, except that it parses every entry whose name lacks
	 * "backup" as a writer document and uses the caller's encoding for all of them. It returns
	 * null when extraction fails.
	 */
	public VssWriterDocMetadata[] getVssWriterDocMetadataFMZip(String zipBackupDoc, String vmUUID, 
			String  unzipFolder, String outputDir, String encoding) {
		String[] xmlFiles = null;
		String unzipSubDir = null;
		VssWriterDocMetadata[] vssWriterDocMetaArray = null;
		
		try {
			try {
				xmlFiles = this.appCommonUtils.unzipFile(zipBackupDoc, unzipFolder);
				unzipSubDir =  this.appCommonUtils.getUnzipSubDir(zipBackupDoc, unzipFolder);
			} catch (Exception e) {
				xmlFiles = null;
				logger.error("Failed to unzip file: " + zipBackupDoc + " to directory: " + unzipFolder + "; exception: " + e.getClass().getName() + "; err: " + e.getMessage());
			}
			
			if (xmlFiles == null) {
				logger.error("Failed to extract files from zip: " + zipBackupDoc);
				return null;
			}
			
			/* write into output file */
			List<OutputStream> ofs = new ArrayList<OutputStream>();
			
			List<String> parseDocs = new ArrayList<String>();
			for (int i = 0; i < xmlFiles.length; ++i) {
				if (xmlFiles[i].contains("backup")) {
					continue;
				}
				
				String filePath = outputDir + File.separator + xmlFiles[i].replace(".xml", ".json");
				try {
					// As in the backup variant, a stream that fails to open makes ofs shorter than
					// parseDocs and turns JSON output off for the whole batch.
					ofs.add(new FileOutputStream(filePath));
				} catch (Exception e) {
					logger.debug("Failed to create output stream, err: " + e.getMessage());
				}
				
				xmlFiles[i] = unzipSubDir + File.separator + xmlFiles[i];
				parseDocs.add(xmlFiles[i]);
			}

			
			String vmName = getVMName(zipBackupDoc);
			
			String[] parseDocsArray = new String[parseDocs.size()];
			parseDocsArray = parseDocs.toArray(parseDocsArray);
			
			OutputStream[] outputStreamArray = null;
			
			if (ofs != null && ofs.size() > 0) {
				outputStreamArray = new OutputStream[ofs.size()];
				outputStreamArray = ofs.toArray(outputStreamArray);
			}
			
			try {
				// The same encoding is applied to every writer document in the zip.
				vssWriterDocMetaArray = this.getVssWriterDocMetadatas(parseDocsArray, outputStreamArray, vmUUID, vmName, encoding);
			} finally {
				ofs.forEach(IOUtils::closeQuietly);
			}
		} finally {
			this.appCommonUtils.cleanupExtracedFiles(unzipSubDir, true);
		}
		
		return vssWriterDocMetaArray;
	}
	
	/**
	 * Parses each path as UTF-16LE, maps the parse tree into a new VssBackupDocMetadata and, when
	 * output is on, marshals it as JSON to ofs[i]. A document that fails to parse, map or marshal
	 * is logged and left out, so the array can be shorter than xmlFiles. For example, with three
	 * files where the second fails, the array has two entries, the first and third documents, and
	 * its positions no longer match the input positions. It returns null for a null or empty
	 * xmlFiles.
	 */
	public VssBackupDocMetadata[] getVssBackupDocMetadatas(String[] xmlFiles, OutputStream[] ofs, 
			String vmUUID, String vmName) {
		List<VssBackupDocMetadata> vssbackupDataList = null;
		
		if (xmlFiles == null || xmlFiles.length < 1) {
			logger.error("Invalid xml file input");
			return null;
		}
		
		boolean isCreateOutputFile = true;
		
		// File i is written to ofs[i], so every file needs a stream at the same index; with fewer
		// streams than files, JSON is turned off for the whole batch, and any extra streams are
		// left unused.
		if (ofs == null || ofs.length < 1 || ofs.length < xmlFiles.length) {
			logger.debug("Output file will not be created");
			isCreateOutputFile = false;
		}

		try {
			VssBackupDocumentParsing[] vssDocParsing = new VssBackupDocumentParsing[xmlFiles.length];
			vssbackupDataList = new ArrayList<VssBackupDocMetadata>();
			
			for (int i = 0; i < xmlFiles.length; ++i) {
				try {
					vssDocParsing[i] = this.getVssBackupDocMetadata(xmlFiles[i]);
					VssBackupDocMetadata vssBackupMdata = new VssBackupDocMetadata();
					mapVssBackupDocParsingToVssBackupMetadata(vssDocParsing[i], vssBackupMdata, vmUUID, vmName);
					
					// JSON is written from the mapped metadata and not from the raw parse tree,
					// and it is written before the add, so a marshalling failure also drops the
					// document from the returned array.
					if (isCreateOutputFile) {
						this.xmlJsonUtils.marshalJson(VssBackupDocMetadata.class,  vssBackupMdata, ofs[i]);
					}
					vssbackupDataList.add(vssBackupMdata);
                    
				} catch (XSBException e) {
					logger.error("XBSException caught, err: " + e.getMessage());
				} catch (Exception e) {
					logger.error("Failed to parse document " + xmlFiles[i] + e.getClass().getName() + "; message: " + e.getMessage());
				}
			}
			
		} catch (Exception e) {
			logger.error("Failed to parse backup document, err: " + e.getMessage());
		}
		
		VssBackupDocMetadata[] oVssBackupMdataArray = null;
		
		// The list stays null only when the outer try failed before creating it, and in that case
		// null is returned in place of an array.
		if (vssbackupDataList != null) {
			oVssBackupMdataArray = new VssBackupDocMetadata[vssbackupDataList.size()];
			
			try {
				oVssBackupMdataArray = vssbackupDataList.toArray(oVssBackupMdataArray);
			} catch (Exception e) {
				logger.error("Failed to convert to backup metadata array, err: " + e.getMessage());
			}
		}
		return oVssBackupMdataArray;
	}
	
	/**
	 * Backup documents default to UTF-16LE when no encoding is given.
	 */
	public VssBackupDocumentParsing getVssBackupDocMetadata(String xmlFile) {
		String encoding = "UTF-16LE";
		return this.getVssBackupDocMetadata(xmlFile, encoding);
	}
	
	/**
	 * Wraps any unmarshal failure, including one from a null helper, in an XSBException whose
	 * message carries the file name and the cause's class, so callers deal with a single exception
	 * type. The original exception is not attached as the cause.
	 */
	public VssBackupDocumentParsing getVssBackupDocMetadata(String xmlFile, String encoding) {
		VssBackupDocumentParsing vssBackupDoc = null;
		
		try {
			if (this.xmlJsonUtils == null) {
				logger.error("xmlJsonUtils is null");
			} 
			
			vssBackupDoc = this.xmlJsonUtils.unmarshal(
					VssBackupDocumentParsing.class, xmlFile, encoding);
			
		} catch (Exception e) {
			logger.error("Failed to parse document: " + xmlFile + "cause; " + e.getClass().getName() + "; err: " + e.getMessage());
			throw new XSBException("Failed to parse document: " + xmlFile + "cause; " + e.getClass().getName() + "; err: " + e.getMessage());
		}

		return vssBackupDoc;
	}
	
	/**
	 * Does the same as getVssBackupDocMetadatas for writer documents, with the caller's encoding
	 * and one catch for every kind of failure. Failed documents are left out of the array, so its
	 * positions can drift from xmlFiles, and a null or empty input returns null.
	 */
	public VssWriterDocMetadata[] getVssWriterDocMetadatas(String[] xmlFiles, OutputStream[] ofs, 
			String vmUUID, String vmName, String encoding) {
		List<VssWriterDocMetadata> vssWriterMDatalist = null;
		
		if (xmlFiles == null || xmlFiles.length < 1) {
			logger.error("Invalid xml file input");
			return null;
		}
		
		boolean isCreateOutputFile = true;
		
		// File i is written to ofs[i]; with fewer streams than files, no JSON is written for any
		// of them.
		if (ofs == null || ofs.length < 1 || ofs.length < xmlFiles.length) {
			logger.error("Output File will not be created");
			isCreateOutputFile = false;
		}
		
		try {
			VssWriterDocumentParsing[] vssWriterDocs = new VssWriterDocumentParsing[xmlFiles.length];
			vssWriterMDatalist = new ArrayList<VssWriterDocMetadata>();
			
			for (int i = 0; i < xmlFiles.length; ++i) {
				try {
					vssWriterDocs[i] = this.getVssWriterDocMetadata(xmlFiles[i], encoding);
					VssWriterDocMetadata vssWriterMdata = new VssWriterDocMetadata();
					mapVssWriterDocToVssWriterMetadata(vssWriterDocs[i], vssWriterMdata, vmUUID, vmName);
					
					// As in the backup variant, a marshalling failure skips the add below, so that
					// document is missing from the result.
					if (isCreateOutputFile) {
						this.xmlJsonUtils.marshalJson(VssWriterDocMetadata.class,  vssWriterMdata, ofs[i]);
					}
					vssWriterMDatalist.add(vssWriterMdata);
				} catch (Exception e) {
					logger.error("Exception caught on document: " + xmlFiles[i] + "; err: " + e.getClass().getName() + "; message: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			logger.error("Failed to parse writer document, err: " + e.getClass().getName() + "; message: " + e.getMessage());
		}
		
		VssWriterDocMetadata[] vssWriterMData = null;
		
		// Null only when the outer try failed before the list was created.
		if (vssWriterMDatalist != null) {
			vssWriterMData = new VssWriterDocMetadata[vssWriterMDatalist.size()];
			
			try {
				vssWriterMData = vssWriterMDatalist.toArray(vssWriterMData);
			} catch (Exception e) {
				logger.error("Failed to convert to writer metadata array, err: " + e.getMessage());
			}
		}
		return vssWriterMData;
	}
	
	/**
	 * The encoding comes from getEncoding, which does not look at the file.
	 */
	public VssWriterDocumentParsing getVssWriterDocMetadata(String xmlFile) {
		String encoding = this.getEncoding(xmlFile);
		
		return this.getVssWriterDocMetadata(xmlFile, encoding);
	}
	
	/**
	 * Unlike the backup parser, this one attaches the original exception as the cause of the
	 * XSBException it throws.
	 */
	public VssWriterDocumentParsing getVssWriterDocMetadata(String xmlFile, String encoding) {
		VssWriterDocumentParsing vssWriterDoc = null;
		
		try {
			vssWriterDoc = this.xmlJsonUtils.unmarshal(
					VssWriterDocumentParsing.class, xmlFile, encoding);
			
		} catch (Exception e) {
			throw new XSBException("Failed to parse writer document " + xmlFile + "e=" + e,e);
		}

		return vssWriterDoc;
	}
	
	/**
	 * xmlPath is not read, and the second assignment overrides the first, so the result is
	 * UTF-16LE for any path.
	 */
	public String getEncoding(String xmlPath) {
		String encoding = "UTF-8";
		encoding = "UTF-16LE";
		
		return encoding;
	}
	
	/*map between metadata xml to json*/

	
	public void mapVssBackupDocParsingToVssBackupMetadata(VssBackupDocumentParsing vssBackupDocParsing, 
			VssBackupDocMetadata vssBackupMdata, String vmUUID, String vmName) {
		// A null parse tree leaves vssBackupMdata untouched. Otherwise it gets the SQL flag, the
		// VM id and a newly built backup-components tree. vssBackupMdata itself must be non-null.
		if (vssBackupDocParsing == null) {
			return;
		}
		vssBackupMdata.setIsSqlPresent(vssBackupDocParsing.isSQLPresent());
		vssBackupMdata.setVmId(vmUUID);
		
		VssBackupComps vssBackupComp = new VssBackupComps();
		mapVssBackupCompParsingToBackupComp(vssBackupDocParsing, vssBackupComp);
		
		vssBackupMdata.setBackupComponents(vssBackupComp);
	}
	
	/**
	 * Copies the top-level backup-component fields, then always sets the writer-components list,
	 * which is empty when the parse tree has none.
	 */
	public void mapVssBackupCompParsingToBackupComp(VssBackupDocumentParsing vssBackupDocParsing, VssBackupComps vssBackupComp) {
		if (vssBackupDocParsing == null) {
			return;
		}
		
		vssBackupComp.setBackupType(vssBackupDocParsing.getBackupType());
		vssBackupComp.setBootableSystemStateBackup(vssBackupDocParsing.getBootableSystemStateBackupCM());
		vssBackupComp.setPartialFileSupport(vssBackupDocParsing.getPartialFileSupport());
		vssBackupComp.setSelectableComponents(vssBackupDocParsing.getSelectableComponentsCM());
		vssBackupComp.setSelectComponents(vssBackupDocParsing.getSelectComponentsCM());
		vssBackupComp.setSnapshotSetId(vssBackupDocParsing.getSnapshotSetIdBC());
		vssBackupComp.setVersion(vssBackupDocParsing.getVersionCM()); 
		
		List<VssWriterComps> vssWriterCompslist =  new ArrayList<VssWriterComps>();
		mapWriterCompParsingToWriterComp(vssBackupDocParsing.getWriterComps(), vssWriterCompslist);
		
		vssBackupComp.setWriterComponents(vssWriterCompslist);
		}
	
	/**
	 * Appends one VssWriterComps per parsed writer component, in input order, to the caller's
	 * list. The application name comes from mapApplicationName, so each parsed writer id must be
	 * non-null, and an id it does not know gives an empty name.
	 */
	public void mapWriterCompParsingToWriterComp(List<VssWriterCompsParsing> writerCompParsinglist, 
			List<VssWriterComps> writerCompslist) {
		if (writerCompParsinglist == null) {
			return;
		}
		
		for (VssWriterCompsParsing currentWriterCompParsing : writerCompParsinglist) {
			VssWriterComps currentWriterComp = new VssWriterComps();
			currentWriterComp.setBackupSchema(currentWriterCompParsing.getBackupSchemaWC());
			currentWriterComp.setInstanceId(currentWriterCompParsing.getInstanceIdCM());
			currentWriterComp.setInstanceName(currentWriterCompParsing.getInstanceNameCM());
			currentWriterComp.setWriterId(currentWriterCompParsing.getWriterId());
			String appName = mapApplicationName(currentWriterCompParsing.getWriterId());
			currentWriterComp.setApplicationName(appName);
			List<VssComps> vssWriterCompslist =  new ArrayList<VssComps>();
			// Each writer component gets its own component list, which is empty when the parse
			// tree has none.
			mapCompParsingToComp(currentWriterCompParsing.getComponent(), vssWriterCompslist);
			currentWriterComp.setComponent(vssWriterCompslist);

			writerCompslist.add(currentWriterComp);
		}
		
	}
	
	/**
	 * Appends one VssComps per parsed component, in input order. Each one always gets a
	 * backup-metadata list, even when that list is empty.
	 */
	public void mapCompParsingToComp(List<VssCompsParsing> currentCompParsinglist, 
			List<VssComps> vssComplist) {
		if (currentCompParsinglist == null) {
			return;
		}
		
		for (VssCompsParsing currentCompParsing : currentCompParsinglist) {
			VssComps vssComp = new VssComps();
			vssComp.setBackupSucceeded(currentCompParsing.getBackupSucceeded());
			vssComp.setComponentName(currentCompParsing.getComponentName());
			vssComp.setComponentType(currentCompParsing.getComponentType());
			vssComp.setLogicalPath(currentCompParsing.getLogicalPath());
		
			List<VssWriterBackupMetadata> vssWriterBackupMetaList = new ArrayList<VssWriterBackupMetadata>();
			mapVssWriterBackupMetaParsingToBackupMeta(currentCompParsing.getBackupMetadata(), vssWriterBackupMetaList);
			vssComp.setBackupMetadata(vssWriterBackupMetaList);
			
	
			vssComplist.add(vssComp);			
			}	
		
	}

	
	public void mapVssWriterBackupMetaParsingToBackupMeta(List<VssWriterBackupMetadataParsing> wrtBackupMetaParsing, 
			List<VssWriterBackupMetadata> vssWrtBackupMetaList) {
		if (wrtBackupMetaParsing == null) {
			return;
		}
		
		for (VssWriterBackupMetadataParsing currentBackupMetaParsing : wrtBackupMetaParsing) {
			VssWriterBackupMetadata vssWrtBackupMeta = new VssWriterBackupMetadata();
			vssWrtBackupMetaList.add(vssWrtBackupMeta);
		}
	}
	
	/*convert vss document fields to json fields*/
public void mapVssWriterDocToVssWriterMetadata(VssWriterDocumentParsing vssWriterDocParsing, 
	VssWriterDocMetadata vssWriterMdata, String vmUUID, String vmName) {
	// Nothing is set on vssWriterMdata for a null parse tree, and the call below relies on this
	// check because it reads the tree without testing it.
	if (vssWriterDocParsing == null) {
		return;
	}
	
	// The writer metadata is fully built before it is attached, and the VM id is set alongside it.
	VssWriterMeta vssWritermetadata = new VssWriterMeta();
	mapVssWriterDocParsingToWriterMeta(vssWriterDocParsing, vssWritermetadata);
	vssWriterMdata.setWriterMetadata(vssWritermetadata);
	vssWriterMdata.setVmId(vmUUID);
}

/**
 * Copies the schema and version, then fills the location, identification and restore-method lists.
 * Each of these three lists is set only when the parse tree has that section, so a missing section
 * leaves the target field as VssWriterMeta starts it.
 */
public void mapVssWriterDocParsingToWriterMeta(VssWriterDocumentParsing vssWriterDocParsing, 
		VssWriterMeta vssWritermetadata) {
vssWritermetadata.setBackupSchema(vssWriterDocParsing.getBackupSchemaWM());
vssWritermetadata.setVersion(vssWriterDocParsing.getVersionWM());

/*BackUp Location*/
if (vssWriterDocParsing.getBackupLocations() != null) {
	List<VssBackupLocations> vssBackupLocslist =  new ArrayList<VssBackupLocations>();
	mapVssBackupLocationParsingToBackupLoc(vssWriterDocParsing.getBackupLocations(), vssBackupLocslist);
vssWritermetadata.setBackupLocations(vssBackupLocslist);
}

/*Identification*/
if (vssWriterDocParsing.getIdentification() != null)
{
List<VssIdentification> vssIdlist =  new ArrayList<VssIdentification>();
mapVssIdentificationParsingToVssId(vssWriterDocParsing.getIdentification(), vssIdlist );
vssWritermetadata.setIdentification(vssIdlist);
}

/*RestoreMethods*/
if (vssWriterDocParsing.getRestoreMethod() != null) {
	List<VssRetoreMethod> vssRestoreMethodlist = new ArrayList<VssRetoreMethod>();
	mapVssRestoreMethodParsingTovssResMethod(vssWriterDocParsing.getRestoreMethod(), vssRestoreMethodlist);
vssWritermetadata.setRestoreMethod(vssRestoreMethodlist);
}
}

/**
 * Appends one VssRetoreMethod per parsed restore method, in input order, copying its method,
 * reboot and writer-restore fields; a null list adds nothing.
 */
public void mapVssRestoreMethodParsingTovssResMethod(List<VssRestoreMethodParsing> vssRstMethodParsinglist,
		List<VssRetoreMethod> vssRestoreMethodlist) {
	if (vssRstMethodParsinglist == null) {
		return;
	}
	for (VssRestoreMethodParsing currentRstMethodParsing:vssRstMethodParsinglist) {
		VssRetoreMethod vssRestoreMethod = new VssRetoreMethod();
		vssRestoreMethod.setMethod(currentRstMethodParsing.getMethod());
		vssRestoreMethod.setRebootRequired(currentRstMethodParsing.getRebootRequired());
		vssRestoreMethod.setWriterRestore(currentRstMethodParsing.getWriterRestore());
		vssRestoreMethodlist.add(vssRestoreMethod);
	}
	
	
}


/**
 * Appends one VssIdentification per parsed entry, in input order; a null list adds nothing.
 */
public void mapVssIdentificationParsingToVssId(List<VssIdentificationParsing> vssIdParsinglist, 
		List<VssIdentification> vssIdlist) {
	if (vssIdParsinglist == null) {
		return;
	}
	
	for (VssIdentificationParsing currentVssId : vssIdParsinglist) {
		VssIdentification vssId = new VssIdentification();
		vssId.setDataSource(currentVssId.getDataSource());
		vssId.setFriendlyName(currentVssId.getFriendlyName());
		vssId.setInstanceId(currentVssId.getInstanceIdWD());
		vssId.setInstanceName(currentVssId.getInstanceName());
		vssId.setMajorVersion(currentVssId.getMajorVersion());
		vssId.setMinorVersion(currentVssId.getMinorVersion());
		vssId.setUsage(currentVssId.getUsage());
		vssId.setWriterId(currentVssId.getWriterId());
		vssIdlist.add(vssId);
	}
	
}

/**
 * Each backup location always gets all four child lists (file groups, both exclusion kinds and
 * databases), and each list is empty when the parsed counterpart is null.
 */
public void mapVssBackupLocationParsingToBackupLoc(List<VssBackupLocationsParsing> vssBackupLocParsingList, 
		List<VssBackupLocations> vssBackupLocslist) {
	if (vssBackupLocParsingList == null) {
		return;
	}

		for (VssBackupLocationsParsing currentBackupLocParsing : vssBackupLocParsingList) {
			VssBackupLocations vssBackuploc = new VssBackupLocations();
			
		
				List<VssFileGroup> vssFileGroups = new ArrayList<VssFileGroup>();
				mapVssFileGroupParsingToVssFileGroup(currentBackupLocParsing.getFileGroup(), vssFileGroups);
			vssBackuploc.setFileGroup(vssFileGroups);
			
			
			
				// Two kinds of exclusion are kept apart: this list fills excludeFilesFromSnapshot,
				// and the next one fills excludeFiles from a different parsed list.
				List<VssFileExclusions> vssFileExclusions = new ArrayList<VssFileExclusions>();
				mapVssFileExclusionParsingToVssFileExclusions(currentBackupLocParsing.getExcludeFileList(), vssFileExclusions);
			vssBackuploc.setExcludeFilesFromSnapshot(vssFileExclusions);
					
			List<VssExcludeFiles> vssExcludeFilesList = new ArrayList<VssExcludeFiles>();
			mapVssExcludeFilesParsingToVssExcludeFiles(
					currentBackupLocParsing.getVssExcludeFilesList(), vssExcludeFilesList);
			
			vssBackuploc.setExcludeFiles(vssExcludeFilesList);
			
			List<VssDatabase> vssDatabaseList =  new ArrayList<VssDatabase>();
			mapVssDatabaseParsingToDatabase(currentBackupLocParsing.getVssDatabasesList(), vssDatabaseList);
			vssBackuploc.setDatabase(vssDatabaseList);
			
			vssBackupLocslist.add(vssBackuploc);
		}
	
}

/**
 * Copies each database's descriptive fields, then always sets its file, log-file and dependency
 * lists, which are empty when the parse tree has none of them.
 */
public void mapVssDatabaseParsingToDatabase(List<VssDatabaseParsing> vssDatabaseParsingList, 
		List<VssDatabase> vssDatabaseList ) {
	if (vssDatabaseParsingList == null) {
		return;
	}
	
	for (VssDatabaseParsing currentDatabaseParsing : vssDatabaseParsingList) {
		VssDatabase currentVssDatabase = new VssDatabase();
		currentVssDatabase.setCaption(currentDatabaseParsing.getCaption());
		currentVssDatabase.setComponentFlags(currentDatabaseParsing.getComponentFlags());
		currentVssDatabase.setComponentName(currentDatabaseParsing.getComponentName());
		currentVssDatabase.setLogicalPath(currentDatabaseParsing.getLogicalPath());
		currentVssDatabase.setNotifyOnBackupComplete(currentDatabaseParsing.getNotifyonBackupComplete());
		currentVssDatabase.setRestoreMetadata(currentDatabaseParsing.getRestoreMetadata());
		currentVssDatabase.setSelectable(currentDatabaseParsing.getSelectable());
		currentVssDatabase.setSelectableForRestore(currentDatabaseParsing.getSelectableForRestore());
		
		
		List<VssDatabaseFiles> vssDatabaseFilesList =  new ArrayList<VssDatabaseFiles>();
		mapVssDatabaseFilesParsingToDatabaseFiles(currentDatabaseParsing.getDatabaseFiles(), vssDatabaseFilesList);
		currentVssDatabase.setDatabaseFiles(vssDatabaseFilesList);
		
		List<VssDatabaseLogFiles> vssDataLogFilesList =  new ArrayList<VssDatabaseLogFiles>();
		mapVssDatabaseLogFilesParsingToDatabaseLogFiles(currentDatabaseParsing.getDatabaseLogFiles(), vssDataLogFilesList);
		currentVssDatabase.setDatabaseLogFiles(vssDataLogFilesList);
		
		List<VssDependency> vssDependencyList =  new ArrayList<VssDependency>();
		mapVssDependencyParsingToDependency(currentDatabaseParsing.getDependency(), vssDependencyList);
		currentVssDatabase.setDependency(vssDependencyList);
			
		vssDatabaseList.add(currentVssDatabase);
	}
}

/**
 * Copies the target component, logical path and writer id of each dependency, in input order.
 */
public void mapVssDependencyParsingToDependency(List<VssDependencyParsing> vssDepParsingList, 
		List<VssDependency> vssDepList) {
	if (vssDepParsingList == null) {
		return;
	}
	
	for (VssDependencyParsing currentDepParsing : vssDepParsingList) {
		VssDependency vssDep = new VssDependency();
		vssDep.setOnComponentName(currentDepParsing.getOnComponentName());
		vssDep.setOnLogicalPath(currentDepParsing.getOnLogicalPath());
		vssDep.setOnWriterId(currentDepParsing.getOnWriterId());
		vssDepList.add(vssDep);
	}
}

/**
 * Database files and log files, in the next method, map the same three fields: filespec, backup
 * type and path.
 */
public void mapVssDatabaseFilesParsingToDatabaseFiles(List<VssDatabaseFilesParsing> vssDatabaseFilesParsingList,
		List<VssDatabaseFiles> vssDatabaseFilesList) {
	if (vssDatabaseFilesParsingList == null) {
		return;
	}
	
	for (VssDatabaseFilesParsing currentDatabaseFilesParsing : vssDatabaseFilesParsingList) {
		VssDatabaseFiles vssDatabaseFile = new VssDatabaseFiles();
		vssDatabaseFile.setFilespec(currentDatabaseFilesParsing.getFilespec());
		vssDatabaseFile.setFilespecBackupType(currentDatabaseFilesParsing.getFilespecBackupType());
		vssDatabaseFile.setPath(currentDatabaseFilesParsing.getPath());
		
		vssDatabaseFilesList.add(vssDatabaseFile);
	}
}

public void mapVssDatabaseLogFilesParsingToDatabaseLogFiles(List<VssDatabaseLogFilesParsing> vssDbLogFilesParsingList,
		List<VssDatabaseLogFiles> vssdbLogFilesList) {
	if (vssDbLogFilesParsingList == null) {
		return;
	}
	
	for (VssDatabaseLogFilesParsing currentVssdblogFilesParsing : vssDbLogFilesParsingList) {
		VssDatabaseLogFiles vssDbLogFile = new VssDatabaseLogFiles();
		vssDbLogFile.setFilespec(currentVssdblogFilesParsing.getFilespec());
		vssDbLogFile.setFilespecBackupType(currentVssdblogFilesParsing.getFilespecBackupType());
		vssDbLogFile.setPath(currentVssdblogFilesParsing.getPath());
	
		vssdbLogFilesList.add(vssDbLogFile);
	}
}
	
	
	
	/**
	 * Fills the snapshot exclusion list, copying filespec, path and the recursive flag of each
	 * entry.
	 */
	public void mapVssFileExclusionParsingToVssFileExclusions(List<ExcludeFilesParsing> excludeFileParsingList,
		List<VssFileExclusions> excludeFilesList) {
	if (excludeFileParsingList == null) {
		return;
	}
	
	for (ExcludeFilesParsing currentFileExclusion : excludeFileParsingList) {
		VssFileExclusions vssFileExclusion = new VssFileExclusions();
		vssFileExclusion.setFilespec(currentFileExclusion.getFilespec());
		vssFileExclusion.setPath(currentFileExclusion.getPath());
		vssFileExclusion.setRecursive(currentFileExclusion.getRecursive()); 
		excludeFilesList.add(vssFileExclusion);
	}
}
		
	/**
	 * Has the same shape as the snapshot exclusion mapping, but reads from the parse tree's other
	 * exclusion list.
	 */
	public void mapVssExcludeFilesParsingToVssExcludeFiles(List<VssExcludeFilesParsing> excludeFilesParsinglist, 
			List<VssExcludeFiles> vssExcludeFileslist) {
		if (excludeFilesParsinglist == null) {
			return;
		}
		
		for (VssExcludeFilesParsing currentExcludeFiles : excludeFilesParsinglist) {
			VssExcludeFiles vssExcludeFile = new VssExcludeFiles();
			vssExcludeFile.setFilespec(currentExcludeFiles.getFilespec());
			vssExcludeFile.setPath(currentExcludeFiles.getPath());
			vssExcludeFile.setRecursive(currentExcludeFiles.getRecursive());
			vssExcludeFileslist.add(vssExcludeFile);
		}
	}
	
	
	/**
	 * Copies each file group's component fields, caption and icon, then always sets its file list,
	 * which is empty when the group has none.
	 */
	public void mapVssFileGroupParsingToVssFileGroup(List<FileGroupParsing> fileGroupParsinglist, 
			List<VssFileGroup> vssFileGroupslist) {
		if (fileGroupParsinglist == null) {
			return;
		}
		
		for (FileGroupParsing currentFileGroup : fileGroupParsinglist) {
			VssFileGroup vssFileGroup = new VssFileGroup();
			vssFileGroup.setComponentFlags(currentFileGroup.getComponentFlags());
			vssFileGroup.setComponentName(currentFileGroup.getComponentName());
			vssFileGroup.setLogicalPath(currentFileGroup.getLogicalPath());
			vssFileGroup.setNotifyOnBackupComplete(currentFileGroup.getNotifyOnBackupComplete());
			vssFileGroup.setRestoreMetadata(currentFileGroup.getRestoreMetadata());
			vssFileGroup.setSelectable(currentFileGroup.getSelectable());
			vssFileGroup.setSelectableForRestore(currentFileGroup.getSelectableForRestore());
			vssFileGroup.setCaption(currentFileGroup.getCaption());
			vssFileGroup.setIcon(currentFileGroup.getIcon());
				
			List<VssFileList> vssFilelists = new ArrayList<VssFileList>();
			mapFileListParsingToFileList(currentFileGroup.getFileList(), vssFilelists);
			vssFileGroup.setFileList(vssFilelists);
			
			vssFileGroupslist.add(vssFileGroup);	
		}
		
	}
	
	/**
	 * Each file list entry keeps its recursive flag together with its filespec, backup type and
	 * path.
	 */
	public void mapFileListParsingToFileList(List<FileListParsing> fileListParsing, 
			List<VssFileList> filelist) {
		if (fileListParsing == null) {
			return;
		}
		
		for (FileListParsing currentfileListParsing : fileListParsing) {
			VssFileList currentFilelist = new VssFileList();
			currentFilelist.setFilespec(currentfileListParsing.getFilespec());
			currentFilelist.setFilespecBackupType(currentfileListParsing.getFilespecBackupType());
			currentFilelist.setPath(currentfileListParsing.getPath());
			currentFilelist.setRecursive(currentfileListParsing.getRecursive());
			
			filelist.add(currentFilelist);
		}
		
		
	}
	
	
	public void mapVssBackupDocToVssBackupMetadatas(Map<VssBackupDocumentParsing, VssBackupDocMetadata> vssMetadatas ) {
		
		
	}
	
	public void mapVssWriterDocToVssWriterMetadatas(Map<VssBackupDocumentParsing, VssBackupDocMetadata> vssMetadatas ) {
		
	}
	
	/* map a VSS writer id to the display name of its application */
	public String mapApplicationName(String appWriterId) {
		// The comparison ignores case, so ids in upper case match as well; an id outside the four
		// gives the empty string, and a null id throws NullPointerException because
		// equalsIgnoreCase is called on it.
		String appName = "";
		if(appWriterId.equalsIgnoreCase("da452614-4858-5e53-a512-38aab25c61ad")) {
			appName = "SharePoint Server";
		}else if(appWriterId.equalsIgnoreCase("a65faa63-5ea8-4ebc-9dbd-a0c4db26912a")) {
			appName = "SQL Server";
		}else if(appWriterId.equalsIgnoreCase("76fe1ac4-15f7-4bcd-987e-8e1acb462fb7")) {
			appName = "Exchange Server";
		}else if(appWriterId.equalsIgnoreCase("b2014c9e-8711-4c5c-a5a9-3cf384484757")) {
			appName = "Active Directory Server";
		}
		
		return appName;
	}
	
	/* map a VSS writer id to its application type */
	public String mapApplicationType(String appWriterId) {
		// Tests the same four ids in the same order as mapApplicationName but returns short type
		// codes, so an id added to one method is unknown to the other until it is added there too.
		// The same rules hold for case, unknown ids and null.
		String appName = "";
		if(appWriterId.equalsIgnoreCase("da452614-4858-5e53-a512-38aab25c61ad")) {
			appName = "SHAREPOINT";
		}else if(appWriterId.equalsIgnoreCase("a65faa63-5ea8-4ebc-9dbd-a0c4db26912a")) {
			appName = "SQL";
		}else if(appWriterId.equalsIgnoreCase("76fe1ac4-15f7-4bcd-987e-8e1acb462fb7")) {
			appName = "EXCH";
		}else if(appWriterId.equalsIgnoreCase("b2014c9e-8711-4c5c-a5a9-3cf384484757")) {
			appName = "ACTIVEDIRECTORY";
		}
		
		return appName;
	}
	
	/**
	 * A null helper makes every later parse call fail, and that failure comes out as XSBException
	 * from the parse methods.
	 */
	public void setXMLJsonUtils(XmlJsonUtils xmlJsonU) {
		this.xmlJsonUtils = xmlJsonU;
	}
	
	/**
	 * All three zip entry points use this helper for unzipping, for the subfolder path and for
	 * cleanup, so replacing it changes where files are extracted.
	 */
	public void setAppCommonUtils(AppCommonUtils appCommonU) {
		this.appCommonUtils = appCommonU;
	}
	
}
