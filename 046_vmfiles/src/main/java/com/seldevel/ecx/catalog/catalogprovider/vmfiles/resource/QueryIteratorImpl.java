/*
 * Streams catalog entries, as JSON batches, from archive files in one source directory.
 * initialize() must be called first: it lists the directory once. Each nextAsJson call then pulls
 * entries through a FileReader. When the current file runs dry, loadNextFileReader moves on to the
 * next archive that has a ".json" metadata file beside it, decompresses it into tempDirPath and
 * opens it with an EntryParser built from that metadata. A shared Summary gathers totals and
 * timing, and a null return marks the end of the run.
 */
package com.seldevel.ecx.catalog.catalogprovider.vmfiles.resource;

import com.seldevel.ecx.catalog.catalogprovider.vmfiles.messages.LogMessages;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.association.PathToID;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBLogMarker;
import com.syncsort.dp.xsb.commons.io.XSBFileStreamIO;
import com.syncsort.dp.xsb.commons.io.XSBGZipFileStream;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.QueryIterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class QueryIteratorImpl implements QueryIterator {

	private static final Logger logger = LoggerFactory.getLogger(QueryIteratorImpl.class);
	private static String JSONFILE = ".json";
	private String FILE_NAME_FORMAT ="{0}_{1}";


	public boolean isIndexOverflowError() {
		return indexOverflowError;
	}

	public void setIndexOverflowError(boolean indexOverflowError) {
		this.indexOverflowError = indexOverflowError;
	}

	public Association getAssociation() {
		return association;
	}

	public void setAssociation(Association association) {
		this.association = association;
	}

	/**
	 * Reader for the decompressed file now being consumed; it is null between files and after the
	 * last one.
	 */
	private FileReader fileReader = null;
	/**
	 * Decompressed temp file (or extracted entry) behind fileReader; it is deleted once that
	 * reader is done with it.
	 */
	private String currentPath = null;
	private String dirPath;
	private String tempDirPath;
	private String exPattern;
	private Long sessionId;
	private Association association;
	private boolean indexOverflowError = false;

	/**
	 * Constant names are used verbatim, via toString(), as the keys looked up in each metadata
	 * JSON map.
	 */
	private static enum METADATA_KEY {
		vmname, vcentername, volumeid, vmostype, parentpk, sitename,storageserver,hypervisortype,rbacpath,providernodeid
	};
	/**
	 * Filled once by initialize(); it holds every directory entry, including the ".json" metadata
	 * files, which getNextFileToProcess skips.
	 */
	List<String> filesToParse = new ArrayList<String>();
	/**
	 * Index into filesToParse of the last file handed out, -1 before the first; it also numbers
	 * the temp output files.
	 */
	int fileLoaded = -1;
	private ObjectMapper mapper;
	private Summary	summary;
	/**
	 * Null counts as false, so the source directory is kept unless this is set to TRUE.
	 */
	private Boolean deletearchive = null;

	public QueryIteratorImpl(Long sessionId, String dirPath, String tempDirPath, String patternToExclude) {
		this.dirPath = dirPath;
		this.sessionId = sessionId;
		this.tempDirPath = tempDirPath;
		this.exPattern = patternToExclude;
		mapper = new ObjectMapper();
		summary = new Summary();
	}

	public void initialize() {
		populateFilesToParse();
	}

	@Override
	public List<? extends DTOBase> nextAsList(int dataCount) {
		return null;
	}

	@Override
	public String nextAsJson(int dataCount) {
		// A start time of 0 means no call has run yet, so the start message and timer fire only on
		// the first call.
		if(summary.getStartTm() == 0) {
			addMessageToJobLog(LogMessages.FILE_CATALOG_TASK_START_MSG.toString());
			summary.startProcessing();
		}
		if(fileReader == null) {
			loadNextFileReader();
		}
		List<DTOBase> dataList = new ArrayList<DTOBase>();
		int dataToProcess = dataCount;
		boolean hasDataToProcess = true;
		// Each pass asks the reader for the shortfall and subtracts what it supplied. For example,
		// with dataCount 100, a file giving 60 leaves 40, the next file is loaded, and 40 more end
		// the loop with that reader still open. The loop also ends when no reader can be loaded.
		while (fileReader != null && hasDataToProcess) {
			dataToProcess -= fileReader.next(dataToProcess, dataList);
			hasDataToProcess = dataToProcess > 0 ? true : false;
			if(hasDataToProcess) {
				loadNextFileReader();
			}
		} 
		if(currentPath != null) {
			deleteFile(currentPath);
		}
		// A non-empty batch returns here, so the summary and cleanup below run only on a call that
		// gathers nothing or hits the overflow flag.
		if(dataList.size() > 0 && !indexOverflowError) {
			try {
				return mapper.writeValueAsString(dataList);
			} catch (Exception e) {
				logger.warn(sessionId + " failed to convert to data array to json :" , e);
			}
		}	

		if(indexOverflowError) {
			if(fileReader != null) {
				fileReader.close();
				fileReader = null;
			}

			addMessageToJobLog("LUCENE_INDEX_OVERFLOW",LogUtil.LogType.ERROR); 

		}
		summary.doneProcessing();
		addInfoMessage("Done processing. Summary: " + summary.getStats());
		addMessageToJobLog(LogMessages.FILE_CATALOG_TASK_END_MSG_WITHOUT_INDEXED_FILE.toString(),new Object[] {String.valueOf(summary.getProcessingTime()/1000)});
		// Comparing with TRUE keeps a null deletearchive from unboxing into a
		// NullPointerException.
		if(deletearchive != null && deletearchive == true) {

			addInfoMessage(" Deleting source directory  :" + dirPath);
			deleteDirectory(dirPath);
		} else {
			addInfoMessage(" Skipping source directory  delete :" + dirPath);
		}

		return null;
	}

	@Override
	public List<? extends DTOBase> nextAsList(int skipCount, int dataCount) {
		return null;
	}

	public String nextAsJson(int skipCount, int dataCount) {
		return null;
	}

	public Long getTotalRecordCount() {
		return null;
	}

	@Override
	public void close() {

	}

	private void populateFilesToParse() {
		// Both directories and files are listed; the directory is not recursed into.
		try (DirectoryStream<Path> dirContents = Files.newDirectoryStream(Paths.get(dirPath))) {
			for(Path filePath : dirContents){
				filesToParse.add(filePath.toString());
			  }
		} catch (Exception e) {
		}
		addInfoMessage(" Found  " + filesToParse.size() + " files under  " + dirPath);
	}

	/**
	 * Used after unzip extraction. It returns the first entry the directory stream yields, or null
	 * if the directory is empty or cannot be read.
	 */
	private String getFileUnderPath(String inputDirPath) {
		try (DirectoryStream<Path> dirContents = Files.newDirectoryStream(Paths.get(inputDirPath))) {
			Iterator<Path> iterator = dirContents.iterator(); 
			if(iterator.hasNext()) {
				Path filePath = iterator.next();
			    return filePath.toString();
			}
		} catch (Exception e) {
		}
		addInfoMessage(" Failed to find unzip file under " + inputDirPath);
		return null;
	}

	private boolean loadNextFileReader() {
		// Totals are folded into the run summary before the finished reader is closed and its temp
		// file removed.
		if(fileReader != null) {
			summary.incrTotal(fileReader.getSummary().getTotal());
			summary.incrSkipped(fileReader.getSummary().getSkipped());
			fileReader.close();
			fileReader= null;
			deleteFile(currentPath);
		}
		String fileToProcess = null;
		String outputPath = null;
		EntryParser parser = null;
		// Files without readable or parseable metadata are skipped. Files that fail to decompress
		// or open are cleaned up, and the loop tries the next one. It returns false only once the
		// list is exhausted.
		while((fileToProcess  = getNextFileToProcess()) != null) {
			if((parser = loadMetaDataFile(fileToProcess)) == null) {
				logger.error(sessionId + " Skipping process of "  + fileToProcess +  " since meta data file is absent");
				continue;
			}
			// String.valueOf keeps MessageFormat from inserting grouping separators. For example,
			// session 7 and index 3 give tempDirPath + "7_3", so each file gets its own temp name.
			outputPath = tempDirPath + MessageFormat.format(FILE_NAME_FORMAT, String.valueOf(sessionId), String.valueOf(fileLoaded));
			fileReader = new FileReader();
			currentPath = unzipFiles(outputPath, fileToProcess);
			if(currentPath != null && fileReader.open(currentPath, parser)) {
				addInfoMessage(currentPath + " was created for processing  " + fileToProcess);
				return true;
			}
			fileReader.close();
			fileReader= null;
			deleteFile(currentPath);
		}
		return false;
	}
	

	 /**
	  * The metadata for "x.zip" is read from "x.zip.json". A parse or read failure is printed and
	  * leaves the parser null, which the caller treats as missing metadata.
	  */
	 private EntryParser loadMetaDataFile(String path) {
		EntryParser parser = null;
		String filePath = path + JSONFILE;
		if(!Files.isReadable(Paths.get(filePath))) {
			addInfoMessage(" Meta data file for  : "  + path + " does not exists");
			return null;
		}
		try {
			String filecontents = new String(Files.readAllBytes(Paths.get(filePath)));
			addInfoMessage("Contents of   : "  + filePath + "  :" + filecontents);
			ObjectMapper mapper = new ObjectMapper();
			Map metaData = mapper.readValue(filecontents, Map.class);
			parser = new EntryParser(this.getDefaultFileObject(metaData), exPattern);
		} catch (JsonParseException e) {
			 e.printStackTrace();
		} catch (JsonMappingException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			 e.printStackTrace();
		}
		return parser;
	}


	/**
	 * Missing keys leave the matching field null. The provider node id and the parent key are
	 * passed to getRBACIdForPath as its parent and child keys.
	 */
	private File getDefaultFileObject(Map metaData) {
		File fileObj = new File();		
		if(metaData != null) {
			String providerNodeid = (String) metaData.get(METADATA_KEY.providernodeid.toString());
			fileObj.setVmname((String) metaData.get(METADATA_KEY.vmname.toString()));
			fileObj.setVolpk((String) metaData.get(METADATA_KEY.volumeid.toString()));
			fileObj.setParentPrimaryKey((String) metaData.get(METADATA_KEY.parentpk.toString()));
			fileObj.setSessionId(sessionId);
			fileObj.setHost((String) metaData.get(METADATA_KEY.vcentername.toString()));
			fileObj.setOs((String) metaData.get(METADATA_KEY.vmostype.toString()));
			fileObj.setSite((String) metaData.get(METADATA_KEY.sitename.toString()));
			fileObj.setStorageServer((String) metaData.get(METADATA_KEY.storageserver.toString()));
			fileObj.setHypervisorType((String) metaData.get(METADATA_KEY.hypervisortype.toString()));
			fileObj.setRbacPath((String) metaData.get(METADATA_KEY.rbacpath.toString()));
			//set RBAC path id 
			fileObj.setRbacPathId(this.getRBACIdForPath(providerNodeid,fileObj.getParentPrimaryKey(),fileObj.getRbacPath()));
	    }
		return fileObj;
	}
	
	 private void deleteDirectory(String dir){ 
	      Path dirPath = Paths.get(dir);
	      try {
	          // postVisitDirectory runs after a directory's contents are gone, so every directory
	          // is empty when it is deleted. An IOException stops the walk and leaves the
	          // remaining entries.
	          Files.walkFileTree(dirPath, new SimpleFileVisitor<Path>() {
	              @Override
	              public FileVisitResult visitFile(Path file,
	                      BasicFileAttributes attrs) throws IOException {
	                  Files.delete(file);
	                  return FileVisitResult.CONTINUE;
	              }

	              @Override
	              public FileVisitResult postVisitDirectory(Path dir,
	                      IOException exc) throws IOException {
	                  Files.delete(dir);
	                  return FileVisitResult.CONTINUE;
	              }

	          });
	      } catch (IOException e) {
	      }
	  }
	 
	private void deleteFile(String filePath) {
		
		logger.info("Deleting file: " + filePath);
		if(filePath == null) {
			return;
		}
	    try {
	        Files.deleteIfExists(Paths.get(filePath));
	    } catch (IOException e) {
	        e.printStackTrace();
	        logger.info("Cannot delete file: " + filePath);
	    }  
	} 

	/**
	 * Advances past the last file handed out and skips names ending in "json". It leaves
	 * fileLoaded on the returned entry, or past the end when it returns null.
	 */
	private String getNextFileToProcess() {
		fileLoaded++;
		String result= null;
		for(int i=fileLoaded;i<filesToParse.size();i++) {
			fileLoaded = i;
			if(!filesToParse.get(fileLoaded).endsWith("json")) {
				addInfoMessage(" Going to process file " + filesToParse.get(fileLoaded));
				return filesToParse.get(fileLoaded);
			}
			addInfoMessage(" Skipping  processing of file " + filesToParse.get(fileLoaded));
		}
		return result;
	}


	/**
	 * A ".gz" file is decompressed into the single file outputFile. Anything else is extracted by
	 * the external unzip into the directory outputFile, and the first entry found there becomes
	 * the result. The result is null on failure.
	 */
	private String unzipFiles(String outputFile, String inputFile) {
		String result = null;
		if(inputFile.endsWith(".gz")) {
			if(opengzFile(outputFile, inputFile)) {
				result = outputFile;
				addInfoMessage(" Unzip of " + inputFile + " was successful.  Output file name" + result);
			}
		} else if(openzipFile(outputFile, inputFile)) {
			result = getFileUnderPath(outputFile);
			addInfoMessage(" Unzip of " + inputFile + " was successful.  Output file name" + result);
		}
		if(result != null) {
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.PROCESSING_FILE_FOR_INDEXING, new Object[] { inputFile });
		}
		return result;

	}

	private boolean openzipFile(String outputFile, String inputFile) {
		
		try {
			addInfoMessage(" Unzip files using unzip utility  ");
			ProcessBuilder procesbuilder=new ProcessBuilder("unzip",inputFile, "-d", outputFile);
			procesbuilder.redirectErrorStream(true);

			Process process = null;
			process=procesbuilder.start();
			// The merged stdout and stderr are drained before waitFor, so unzip cannot block on a
			// full output pipe.
			try (InputStream procOut = process.getInputStream()) {
				byte[] drainBuffer = new byte[2048];
				while (procOut.read(drainBuffer) != -1) {
				}
			}
			int rc = process.waitFor();
			logger.info(" unzip file " + inputFile + "  .  Result:"+ rc);
			// Exit codes 0, 1 and 2 all count as success; any other code is reported to the job
			// log as an error.
			if(rc == 0 || rc == 1 || rc == 2) {
				return true;
			} else {
				addMessageToJobLog(" Failed to unzip file " + inputFile + " failed.  Result:" + rc ,true);
			}

		} catch (Exception e) {
			logger.error(sessionId + " Failed to unzip file " + outputFile  , e);
		}
		return false;
	}

	private boolean opengzFile(String outputFile, String inputFile) {
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			inStream = this.getInputStreamOnFile(inputFile);
			XSBFileStreamIO output = new XSBFileStreamIO();
			outStream = output.createOutputStream(outputFile);
			int datalen;
			byte[] dataBuffer = new byte[2048];
			// Decompressed bytes are copied in 2048-byte chunks until read reports no more data.
			while ((datalen = inStream.read(dataBuffer)) > 0) {
				outStream.write(dataBuffer, 0, datalen);
			}
			outStream.flush();
			outStream.close();
			inStream.close();
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_UNZIP_FILE, new Object[] { sessionId,outputFile,e.getMessage()});
			addMessageToJobLog("Failed to unzip file " + inputFile +":" + e.toString(), true);
			return false;
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
			}
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * Returns a decompressing stream only for ".gz" names and null otherwise. Its one caller,
	 * opengzFile, is reached only for ".gz" files.
	 */
	private InputStream getInputStreamOnFile(String inputFile) {
		InputStream inStream = null;
		if(inputFile.endsWith(".gz")) {
			XSBGZipFileStream input = new XSBGZipFileStream();
			inStream = input.createInputStream(inputFile);
		}
		return inStream;
	}
	
	private void addMessageToJobLog(String msg , boolean error) {
		try {
			// The session id is placed in the thread's MDC just for this call and removed in
			// finally, so it does not tag later log lines on the same thread.
			MDC.put(XSBLogMarker.JOBSESSIONID.name(), String.valueOf(sessionId));
			if(error == true) {
				LogUtil.jobLogError(logger, msg);
			} else {
				LogUtil.jobLogDebug(logger, msg);				
			}
		}finally {
			MDC.remove(XSBLogMarker.JOBSESSIONID.name());
		}
	}
	
	private void addMessageToJobLog(String token,Object... params) {
		try {
			MDC.put(XSBLogMarker.JOBSESSIONID.name(), String.valueOf(sessionId));
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,token, params);
		}finally {
			MDC.remove(XSBLogMarker.JOBSESSIONID.name());
		}
	}
	
	private void addMessageToJobLog(String token,LogUtil.LogType type,Object... params) {
		try {
			MDC.put(XSBLogMarker.JOBSESSIONID.name(), String.valueOf(sessionId));
			LogUtil.jobLog(logger, type, null,token, params);
		}finally {
			MDC.remove(XSBLogMarker.JOBSESSIONID.name());
		}
	}
	
	private void addInfoMessage(String msg) {
		logger.info(sessionId + " " + msg);
	}

	public Boolean getDeletearchive() {
		return deletearchive;
	}

	public void setDeletearchive(Boolean deletearchive) {
		this.deletearchive = deletearchive;
	}
	
	
	//get the RBAC id from the RBAC collection
	
	public Long getRBACIdForPath(String parentPk , String childPK , String path) {
		
		logger.info("getRBACID : Input ::" + parentPk + " :: "+ childPK + " ::: "  + path);
		 String pathToSearch = null ;
		
		
		if(path != null) {
			int iIndex = path.indexOf("/hypervisor:");
		
			if(iIndex != -1) {
			 pathToSearch = path.substring(iIndex+1);
			 pathToSearch = pathToSearch.replaceAll("/" , ":::");
			}
			
		}
		
	   if(pathToSearch !=null) {	
		
		PathToID result = association.addRBACPathToId(parentPk, childPK, pathToSearch);
		
		
		
		   if(result!=null) {
					return result.getPathID();
			}
	   }
			
		   return null;
	}
	
}
