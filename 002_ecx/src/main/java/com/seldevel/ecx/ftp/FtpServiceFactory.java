package com.seldevel.ecx.ftp;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpServiceFactory {
	private static final Logger logger = LoggerFactory.getLogger(FtpServiceFactory.class);
	
	public enum FtpType {UNKNOWN, FTP_STANDARD, FTP_SECURE, FTP_SSH};
	
	public static FtpService.TransferMode parseTransferMode(String mode) {
		// Default transfer mode
		FtpService.TransferMode xMode = FtpService.TransferMode.BINARY;
		
		if (mode != null) {
			try {
				xMode = FtpService.TransferMode.valueOf(mode);
			} catch (IllegalArgumentException e) {
				xMode = FtpService.TransferMode.BINARY;
			}
		}
		
		return xMode;
	}
	
	public static FtpService getFtpService(String type, 
										   String hostname, int port,
										   String user, String password,
										   Map<String, String> xOpts) throws Exception {
		FtpService selectedSvc = null;
		
		FtpType fType = null;
		try {
			// The type string matches an enum value
			fType = FtpType.valueOf(type);
		} catch (IllegalArgumentException e) {
			// The type string has an unknown value
			fType = FtpType.UNKNOWN;
		}
		
		switch (fType) {
		case FTP_SSH:
			// SFTP over SSH
			selectedSvc = new SshFtpImpl(hostname, port, user, password, xOpts);
			break;
			
		case FTP_SECURE:
			// Use true for secure protocol
			selectedSvc = new StdFtpImpl(hostname, port, true, user, password, xOpts);
			break;
			
		case FTP_STANDARD:
			// Use false for non-secure protocol
			selectedSvc = new StdFtpImpl(hostname, port, false, user, password, xOpts);
			break;
			
		case UNKNOWN:
			// Throw error for unknown type
			logger.error("No FtpService implementation available for type({})", type);
			throw new Exception("No FtpService implementation for specified type");
		}
		
		return selectedSvc;
	}	
}
