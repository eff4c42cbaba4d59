package com.seldevel.ecx.deploy.winrm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateUtilities {
	
	// strings to use in searching through certificate files
	private static String PrivateKeyBeginDelimiter = "BEGIN PRIVATE KEY";
	private static String PrivateKeyEndDelimiter = "END PRIVATE KEY";
	private static String RSAPrivateKeyBeginDelimiter = "BEGIN RSA PRIVATE KEY";
	private static String RSAPrivateKeyEndDelimiter = "END RSA PRIVATE KEY";
	private static String CertificateBeginDelimiter = "BEGIN CERTIFICATE";
	private static String CertificateEndDelimiter = "END CERTIFICATE";
	
	// name type values used by Alternate name extensions of X509 certificates
	private static int X509EXT_SAN_RFC822NAME = 1;
	private static int X509EXT_SAN_DNSNAME = 2;
	private static int X509EXT_SAN_DTORYNAME = 4;
	private static int X509EXT_SAN_IPADDR = 7;
	
	//  need to determine whether this routine will be executed 
	// on a linux/unix system, or on a Windows system
	private static String dirDelim = File.separator;
	
	// object to store X509 certificate data in
	private class CertificateAttributes {
		private X509Certificate cer = null;
		private String issuerDN = null;
		private String subjectDN = null;
		private String subjectCN = null;
		private String issuerCN = null;
		private String[] ipAddrs = new String[20];
		private String[] hostNames = new String[20];
		int numIpAddrs = 0;
		int numHostNames = 0;
		private Collection<List<?>> altNames = null;
	}
	
	// variables used to store data for the loaded Certificate
	String fullDestPath = null;
	private CertificateAttributes certAttribs = new CertificateAttributes();
	
	private boolean containsPrivateKey = false;
	private boolean isValidCertificate = false;
	private String lastErrorMsg = null;
	
    private static final Logger logger = LoggerFactory.getLogger(CertificateUtilities.class);

    private void setLastErrorMsg(String msg) {
    	lastErrorMsg = msg;
    }

    public String getLastError() {
    	return lastErrorMsg;
    }
  
    // functions to pull specific fields from the Loaded Certificate Attributes
	public String getIssuerDN() {
		String retStr = null;
		if (certAttribs != null) {
			retStr = certAttribs.issuerDN;
		}
		return retStr;
	}

	public String getSubjectDN() {
		String retStr = null;
		if (certAttribs != null) {
			retStr = certAttribs.subjectDN;
		}
		return retStr;
	}
    
	public String getAltNamesString() {
		String retStr = null;
		if (certAttribs != null && certAttribs.altNames != null) {
			retStr = certAttribs.altNames.toString();			
		}
		return retStr;
	}

	public String getSubjectCN() {
		return certAttribs.subjectCN;
	}

	public String getIssuerCN() {
		return certAttribs.issuerCN;
	}

	public String[] getIpAddresses() {
		return certAttribs.ipAddrs;
	}

	public String[] getHostNames() {
		return certAttribs.hostNames;
	}
	
	public int getNumberOfIpAddresses() {
		return certAttribs.numIpAddrs;
	}
	
	public int getNumberOfHostNames() {
		return certAttribs.numHostNames;		
	}
	
	public boolean containsAlternateNameData() {
		boolean bRet = false;
		
		if (certAttribs != null) {
			if (certAttribs.altNames != null) {
				bRet = true;
			}
		}
		return bRet;
	}

	public boolean matchIpAddress(String ipAddress) {
		boolean bFound = false;
		int nameType;
		String nameVal;
		
		if (containsAlternateNameData()) {
			Iterator<List<?>> it = certAttribs.altNames.iterator();
			// Loop through each item
			while (it.hasNext()) {

				List<?> nameList = it.next();
				nameType = Integer.class.cast(nameList.get(0)); 		
				if (nameType == X509EXT_SAN_IPADDR) {
					nameVal = String.class.cast(nameList.get(1));
					if (ipAddress.equalsIgnoreCase(nameVal)) {
						bFound = true;
						break;
					}
				}
			}
		}
		
		return bFound;
	}
	
	/**
	 * Compare the hostname in the ssl certificate with the hostname used for the
	 * WinRMDeployment request. The hostname in the certificate may contain
	 * wildcards, e.g. *.example.com matches server1.example.com and
	 * server*.example.com matches server1.example.com and server2.example.com.
	 * 
	 * @param hostNameInCert - the name of the host in the certificate
	 * @param hostname - the hostname passed to the WinRMDeployment request
	 * @return true or false
	 */
	private boolean compareCertHostname(String hostNameInCert, String hostname) {
		
		// need to escape all of the . in the passed in name/pattern
		String pattern = hostNameInCert.toLowerCase().replaceAll("\\.", "\\\\.");
		
		// turn any wildcards into a regex that matches any characters
		pattern = pattern.replaceAll("\\*", "\\.*");

		return Pattern.matches(pattern, hostname.toLowerCase());
	}

	public boolean matchHostname(String hostName) {
		boolean bFound = false;
		int nameType;
		String nameVal;
		String subjectCN;
		
		subjectCN = getSubjectCN();
		if (subjectCN != null) {
			if (compareCertHostname(subjectCN,hostName)) {
				return true;
			}
		}
		
		if (containsAlternateNameData()) {
			Iterator<List<?>> it = certAttribs.altNames.iterator();
			// Loop through each item
			while (it.hasNext()) {

				List<?> nameList = it.next();
				nameType = Integer.class.cast(nameList.get(0));
				if (nameType == X509EXT_SAN_DNSNAME) {
					nameVal = String.class.cast(nameList.get(1));
					if (compareCertHostname(nameVal,hostName)) {
						bFound = true;
						break;
					}
				}
			}
		}
		
		return bFound;
	}

	public void getAlternateNameStrings() {
		int hostNameIndex = 0;
		int ipAddressIndex = 0;
		int nameType;
		String nameVal;

		if (containsAlternateNameData()) {
			Iterator<List<?>> it = certAttribs.altNames.iterator();
			// Loop through each item
			while (it.hasNext()) {

				List<?> nameList = it.next();
				
				nameType = Integer.class.cast(nameList.get(0));
				nameVal = (nameList.get(1) instanceof String) ? (String) nameList.get(1) : null;
				
				if ( (nameType == X509EXT_SAN_IPADDR) && (ipAddressIndex < certAttribs.ipAddrs.length) ) {
					certAttribs.ipAddrs[ipAddressIndex++] = nameVal;
				} else if ((nameType == X509EXT_SAN_DNSNAME) && (hostNameIndex < certAttribs.hostNames.length)) {
					certAttribs.hostNames[hostNameIndex++] = nameVal;
				} 
			}
			certAttribs.numIpAddrs = ipAddressIndex;
			certAttribs.numHostNames = hostNameIndex;
		}
	}


	public boolean loadCertificate(String certFile) {
       String errMsg = null;
		boolean bRc = true;

		File certFileObj = new File(certFile);
		if (!certFileObj.exists()) {
	       	errMsg = "Certificate '" + certFile + "' not found";
	   		setLastErrorMsg(errMsg);
   			return false;
		}
		
		X509Certificate c = null;
		FileInputStream certFileStream = null;
		
		try {
			//  first load the certificate itself into a FileInputStream
			certFileStream = new FileInputStream(certFileObj);
			
			// now create a CentificateFactory and from that it's possible
			// to generate the proper certificate
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			c = (X509Certificate) cf.generateCertificate(certFileStream);

			// then check to see if the certificate is valid by now
			c.checkValidity();            

			// close the FileInputStream
			certFileStream.close();
			bRc = true;
			
			// now set up the attributes for later access
			certAttribs.cer = c;
			certAttribs.issuerDN = c.getIssuerDN().getName();
			certAttribs.subjectDN = c.getSubjectDN().getName();
			certAttribs.altNames = c.getSubjectAlternativeNames();
			
			// now split the issuerDn and subjectDN fields to grab the CN field from both
			String[] tokens = certAttribs.subjectDN.split(",");
			for (int i=0; i<tokens.length;i++) {
				if (tokens[i].trim().startsWith("CN=")) {
					String[] val=tokens[i].split("=");
					certAttribs.subjectCN = val[1];
					break;
				}
			}
			
			tokens = certAttribs.issuerDN.split(",");
			for (int i=0; i<tokens.length;i++) {
				if (tokens[i].trim().startsWith("CN=")) {
					String[] val=tokens[i].split("=");
					certAttribs.issuerCN = val[1];
					break;
				}
			}

			if (containsAlternateNameData()) {
				getAlternateNameStrings();
			}
		} catch (Exception e) {
	       	errMsg = "Error loading certificate '" + certFile + "' " + e.getMessage() ; 
       		setLastErrorMsg(errMsg);
			bRc = false;			
		} finally {
			if (certFileStream != null) {
				try {
					certFileStream.close();
				} catch (IOException e) {
				}
			}
		}
        return bRc;
	}

    private void setFullDestPath(String fullPath) {
    	// used to store off the fullPath for later retrieval
    	fullDestPath = fullPath;    	
    }

    public String GetFullDestPath() {
    	// To retrieve the fullPath to the new Certificate Location
       return fullDestPath;    	
    }

	private void setContainsPrivateKey(boolean setting) {
		containsPrivateKey = setting;
	}

    public boolean ContainsPrivateKey() {
    	// after scanning a certificate, we can check to see if it contains a private key
    	return containsPrivateKey;
    }

	private void setIsValidCertificate(boolean setting)  {
		isValidCertificate = setting;
	}

    public boolean IsValidCertificate() {
    	// retrieve the IsValidCertificate status
		return isValidCertificate;
	}

	public boolean StripPrivateKeyFromCertificate(String certificateFile, String destLocation, String outputFile ) {
    	// Take the certificate named certificateFile
    	// If a private key is found, write the output stripped of the private key
    	// to outputFile
		String errMsg = null;
		File outFile;
		
    	logger.debug("StripPrivateKeyFromCertificate(): Entry");
    	boolean bRet = ScanCertificateForPrivateKey(certificateFile);
    	if ( this.ContainsPrivateKey() ) {
    		// Found a private key, write a new certificate file that
    		// contains what's in the certificate BUT not the private key
    		// first verify we have a directory named destLocation
        	File destLoc = new File(destLocation);
        	if (destLoc.exists()) {
        		if (destLoc.isDirectory() == false) {
        	       	errMsg = "StripPrivateKeyFromCertificate(): Specified location '" + destLoc + "' is not a directory" ;            	    
               		setLastErrorMsg(errMsg);
                	logger.debug(errMsg);
        			return false;
        		}
        	} else {
        		if (destLoc.mkdirs() == false) {
	               	errMsg = "StripPrivateKeyFromCertificate(): Error making directory path '" + destLocation + "'";            	    
               		setLastErrorMsg(errMsg);
                	logger.debug(errMsg);
        			return false;
        		}
        	}

        	// create a unique subdirectory name based on the name of the thread
        	Thread newthread=new Thread();
        	Thread currentThread=newthread.currentThread();
            String dirName="Certificates" + dirDelim + currentThread.getName() + "_" + currentThread.getId();

            // see if there is a delimiter on the passed in directory name
            // if there's not one, append it
            if (destLocation.endsWith(dirDelim) == false) {
            	destLocation = destLocation + dirDelim;
            }
        	String fullPathName = destLocation + dirName;
        	File fullPath = new File(fullPathName);
        	// if this path doesn't exist, create it
        	
        	if (fullPath.exists()) {
        		if (fullPath.isDirectory() == false) {
    	           	errMsg = "StripPrivateKeyFromCertificate(): Specified location '" + fullPathName + "' is not a directory" ;
  	               	setLastErrorMsg(errMsg);
                    logger.debug(errMsg);
        			return false;
        		}    		
        	} else {
        		if (fullPath.mkdirs() == false) {
        	       	errMsg = "StripPrivateKeyFromCertificate(): Error making directory path '" + fullPathName + "'" ;
               		setLastErrorMsg(errMsg);
                	logger.debug(errMsg);
        			return false;
        		}
        	}    		

        	// now open the specified output file
            String fullName = fullPathName+dirDelim+outputFile;
            outFile = new File(fullName);
  	 	  	if (outFile.exists()) {
	    		// delete it
	    		if (outFile.canWrite() == false) {
	    	       	errMsg = "StripPrivateKeyFromCertificate(): error deleting  '" + fullPath + "')" ;
	           		setLastErrorMsg(errMsg);
	            	logger.debug(errMsg);
	    			return false;
	    		} else {
	    		    outFile.delete();
	    		}
	    	} else {
				try {
					outFile.createNewFile();
				} catch (IOException e1) {
	    	       	errMsg = "StripPrivateKeyFromCertificate(): error opening  '" + fullPath + "')" ;
            		setLastErrorMsg(errMsg);
	            	logger.debug(errMsg);
					return false;
				}
	    	}
    	
        	// and save the value just in case the caller needs to find out
        	setFullDestPath(fullPathName);
        	Scanner certificateScanner = null;
        	FileWriter strippedFileWriter = null;
            
			try {
				// set up Scanner to read from the input file
	            File inFile = new File(certificateFile);
				boolean inPrivateKey = false;
				certificateScanner = new Scanner(inFile);                // setup scanner for the file to be scanned
				strippedFileWriter = new FileWriter(outFile);

		    	// now scan through certificateFile and write out all but the private key
				// if inPrivateKey is true, we've found the beginning of the private key 
				// already and just scan until we find the end of it, ONLY writing out
				// data if we're NOT in the private key
                while (certificateScanner.hasNextLine()) {
                	String inputLine = certificateScanner.nextLine();
                	if ( (inputLine.contains(PrivateKeyBeginDelimiter)) || (inputLine.contains(RSAPrivateKeyBeginDelimiter)) ) {
                		// this signifies a change from !inPrivateKey to inPrivateKey
                		inPrivateKey = true;
                	} else {
                		if ( (inputLine.contains(PrivateKeyEndDelimiter)) || (inputLine.contains(RSAPrivateKeyEndDelimiter)) ) {
                    		// this signifies the end of inPrivateKey 
                    		inPrivateKey = false;
                		} else if (inPrivateKey == false) {
                			strippedFileWriter.write(inputLine);
                			strippedFileWriter.write("\n");
                		}
                	}
                }

                strippedFileWriter.close();
                certificateScanner.close();
            } catch (IOException e) {
            	if (certificateScanner != null) {
            		certificateScanner.close();
            	}
            	if (strippedFileWriter != null) {
            		try {
            			strippedFileWriter.close();
            		} catch (IOException e2) {
            		}
            	}
		        errMsg = "Error Stripping Private Key from Certificate"  ; 
		   		setLastErrorMsg(errMsg);
		    	logger.debug(errMsg);
	        	return false;
	        }
    	}
    	
    	logger.debug("StripPrivateKeyFromCertificate(): returning " + bRet);
    	return bRet;
	}
   
/* This routine scans the specified certificate file for a Private Key
 *  It should be able to find both PKCS#1 and PKCS#8 keys
 * 
 * */	
	public boolean ScanCertificateForPrivateKey(String inFile) {
        String inputLine;
        File myObj;		
		boolean bFoundPrivateKeyBeginDelimiter = false;
		boolean bFoundPrivateKeyEndDelimiter = false;
		boolean bFoundCertificateBeginDelimiter = false;
		boolean bFoundCertificateEndDelimiter = false;
		boolean bRet = true;

		logger.debug("ScanCertificateForPrivateKey(" + inFile + ") Entry." );
		setContainsPrivateKey(false);
		
		try {
			myObj = new File(inFile);
			Scanner myReader = new Scanner(myObj);
			while (myReader.hasNextLine()) {
				inputLine = myReader.nextLine();
				if ( (inputLine.contains(PrivateKeyBeginDelimiter)) || (inputLine.contains(RSAPrivateKeyBeginDelimiter)) ) {
					bFoundPrivateKeyBeginDelimiter = true;
				} else if ( (inputLine.contains(PrivateKeyEndDelimiter)) || (inputLine.contains(RSAPrivateKeyEndDelimiter)) ) {						
					bFoundPrivateKeyEndDelimiter = true;
				} else if ( (inputLine.contains(CertificateBeginDelimiter)) ) {						
					bFoundCertificateBeginDelimiter = true;
				} else if ( (inputLine.contains(CertificateEndDelimiter)) ) {						
					bFoundCertificateEndDelimiter = true;
				}
			}
			myReader.close();
		} catch (FileNotFoundException e) {
	       	String errMsg = "ScanCertificateForPrivateKey(" + inFile + "): Error Scanning Certificate" ;
	   		setLastErrorMsg(errMsg);
	    	logger.debug(errMsg);
			bRet = false;
			setIsValidCertificate(false);
		}

		if (bRet) {
 			if (bFoundPrivateKeyBeginDelimiter) {
				if (bFoundPrivateKeyEndDelimiter) {
					// found both a begin and an end, the file contains a private key (hopefully!)
					setContainsPrivateKey(true);
				}
			}
			
			if (bFoundCertificateBeginDelimiter) {
				if (bFoundCertificateEndDelimiter) {
					// found both certificate delimiters, assume it to be a valid file...
					setIsValidCertificate(true);
				}
			}
		}
		
		logger.debug("ScanCertificateForPrivateKey(" + inFile + ") returning " + bRet);
		return bRet;
	}

}
