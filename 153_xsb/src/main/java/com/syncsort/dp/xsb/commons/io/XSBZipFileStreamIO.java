package com.syncsort.dp.xsb.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.syncsort.dp.xsb.commons.XSBException;

/** Reads and writes zip files holding a single entry. */
public class XSBZipFileStreamIO {

	/** Content of the first entry of the zip file. */
	public InputStream createInputStream(String zipPath) {
		ZipInputStream zip = new ZipInputStream(new XSBFileStreamIO().createInputStream(zipPath));
		try {
			if (zip.getNextEntry() == null) {
				zip.close();
				throw new XSBException("Zip file has no entries: " + zipPath);
			}
			return zip;
		} catch (IOException e) {
			try {
				zip.close();
			} catch (IOException ce) {
				e.addSuppressed(ce);
			}
			throw new XSBException("Cannot read zip file " + zipPath + ": " + e.getMessage(), e);
		}
	}

	/** Creates the zip file with one entry of the given name; what is written becomes its content. */
	public OutputStream createOutputStream(String zipPath, String entryName) {
		ZipOutputStream zip = new ZipOutputStream(new XSBFileStreamIO().createOutputStream(zipPath));
		try {
			zip.putNextEntry(new ZipEntry(entryName));
			return zip;
		} catch (IOException e) {
			throw new XSBException("Cannot write zip file " + zipPath + ": " + e.getMessage(), e);
		}
	}
}
