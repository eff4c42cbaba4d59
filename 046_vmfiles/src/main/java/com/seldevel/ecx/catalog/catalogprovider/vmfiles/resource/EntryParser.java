/*
 * Turns one "|||"-separated listing line into a File. It copies context from a base File and sets
 * the id and pk to an MD5 of the parent key, location and name. FileReader calls getParsedEntry
 * for each line, then containsExclusionPattern to decide whether to keep the entry.
 */
package com.seldevel.ecx.catalog.catalogprovider.vmfiles.resource;

import com.syncsort.dp.xsb.commons.utility.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntryParser {
	
	private static final Logger logger = LoggerFactory.getLogger(EntryParser.class);
	
	/**
	 * Template whose VM, volume, parent, session and security fields are copied into each parsed
	 * entry.
	 */
	File baseObj;
	
	Pattern patternMatcher = null;
	
	/**
	 * Regex for three literal pipe characters.
	 */
	String separator = "\\|{3}";
	
	public EntryParser (File baseObj, String exclusionPattern) {
		this.baseObj = baseObj;
		
		if (exclusionPattern != null && !exclusionPattern.isEmpty()) {
			// Anchored at the start and grouped, so each alternative is a prefix: "/proc|/sys"
			// matches "/proc/1" but not "/home/proc". An invalid regex throws here.
			patternMatcher = Pattern.compile("^("+exclusionPattern+").*$");
		}
	}
	
	/**
	 * Returns null for a null line, a line with fewer than seven fields, or any exception;
	 * FileReader stops reading at a null.
	 */
	public File getParsedEntry(String line) {
		File fileObj = null;
		if (line != null) {
			try {
				
				
				// Limit -1 keeps trailing empty fields. "x|||a.txt|||/h|||1|||2|||3|||10" gives
				// name a.txt, location /h, times 1, 2, 3 and size 10; field 0 is ignored.
				String pattern[] = line.split(separator, -1);
				
				if (pattern != null && pattern.length > 6) {
					fileObj = new File();
					fileObj.setName(pattern[1]);
					fileObj.setLocation(pattern[2]);
					fileObj.setcTime(getlongValue(pattern[3]));
					fileObj.setmTime(getlongValue(pattern[4]));
					fileObj.setaTime(getlongValue(pattern[5]));
					fileObj.setSize(getlongValue(pattern[6]));
					
					copyInfoFromBase(fileObj);
					
					// Must come after setName, which set pk to the name; pk is then overwritten
					// with this id.
					fileObj.setUUID(getUniqueId(fileObj));
					fileObj.setPk(fileObj.getUUID());
				}
			} catch (Exception e) {
				System.out.println("Exception e: " + e);
				fileObj = null;
			}
		}
		return fileObj;
	}
	
	/**
	 * Tests only the location, never the name.
	 */
	public boolean containsExclusionPattern(File fileObj) {
		if (patternMatcher != null) {
			return patternMatcher.matcher(fileObj.getLocation()).matches();
		}
		else
			return false;
	}
	
	/**
	 * Blank or non-numeric text gives 0: "" and "abc" both yield 0.
	 */
	private long getlongValue(String pattern) {
		long result=0l;
		
		if (pattern != null && !pattern.isEmpty()) {
			try {
				result = Long.parseLong(pattern);
			} catch (NumberFormatException NFE) {
				//Don't set any value, just return 0;
			}
		}
		return result;
	}

	
	/**
	 * Neither the base pk nor rbacPath is copied.
	 */
	private void copyInfoFromBase(File fileObj) {
		fileObj.setVmname(baseObj.getVmname());
		fileObj.setVolpk(baseObj.getVolpk());
		fileObj.setParentPrimaryKey(baseObj.getParentPrimaryKey());
		fileObj.setSessionId(baseObj.getSessionId());
		fileObj.setHost(baseObj.getHost());
		fileObj.setOs(baseObj.getOs());
		fileObj.setSite(baseObj.getSite());
		fileObj.setStorageServer(baseObj.getStorageServer());
		fileObj.setHypervisorType(baseObj.getHypervisorType());
		fileObj.setRbacPathId(baseObj.getRbacPathId());
	}

	 private  String getUniqueId(File fileObj)
	    {
		
	    	// Bytes use the platform default charset and are joined with no delimiter. A null
	    	// parent key throws here, and getParsedEntry turns that into a null entry.
	    	ByteArrayOutputStream byteOs = new ByteArrayOutputStream();    	
	    	byte[] bytes  = null;
	    	
	    	// Including parent primary key, so that files with the same name and location under different parents get different ids.
	    	bytes = fileObj.getParentPrimaryKey().getBytes();
	    	byteOs.write(bytes, 0, bytes.length);

	    	bytes = fileObj.getLocation().getBytes();
	    	byteOs.write(bytes, 0, bytes.length);
			
	    	bytes = fileObj.getName().getBytes();
	    	byteOs.write(bytes, 0, bytes.length);
			
			return StringUtils.getMD5Hash(byteOs.toByteArray());

	    }
}
