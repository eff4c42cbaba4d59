package com.syncsort.dp.xsb.serviceprovider.commons;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;

/**
 * Guest access from an application server's registration: its address, OS and the credentials it
 * carries (given by name, or by the href of an identity user or key, read from the identity store); commands run through a remote executor session (WinRM for Windows, else SSH).
 */
@Component
public class CommonsUtilsImpl implements CommonsUtils {

	@Autowired(required = false)
	private RemoteExecutorFactory remoteExecutorFactory;

	@Autowired(required = false)
	private IdentityUserMisc identityUserMisc;

	@Autowired(required = false)
	private IdentityKeyMisc identityKeyMisc;

	@Override
	public Map<String, String> getAppNodeInfo(Object appServer, UserContext userContext) {
		return getAppNodeInfo(appServer, userContext, false);
	}

	@Override
	public Map<String, String> getAppNodeInfo(Object appServer, UserContext userContext, boolean withDbCredentials) {
		AppServer as = (AppServer) appServer;
		Map<String, String> info = new HashMap<String, String>();
		info.put("GUESTHOST", as.getHostAddress());
		info.put("GUESTOS", as.getOsType());
		info.put("GUESTUSER", as.getUsername());
		info.put("GUESTPASSWD", as.getPassword());
		info.put("GUESTPRVKEY", as.getPrivateKey());
		if (as.getUsername() == null && as.getOsuser() != null && as.getOsuser().getHref() != null) {
			Credential user = identityUserMisc.getCredential(idOf(as.getOsuser().getHref()));
			info.put("GUESTUSER", user.getUsername());
			info.put("GUESTPASSWD", user.getPassword());
		} else if (as.getUsername() == null && as.getOskey() != null && as.getOskey().getHref() != null) {
			String key = idOf(as.getOskey().getHref());
			info.put("GUESTUSER", identityKeyMisc.getUsername(key));
			info.put("GUESTPRVKEY", identityKeyMisc.getPrivateKey(key));
		}
		return info;
	}

	private static String idOf(String href) {
		return href.substring(href.lastIndexOf('/') + 1);
	}

	@Override
	public Map<String, String> getAppNodeInfo(Object appServer, boolean withDbCredentials, String userSessionId) {
		return getAppNodeInfo(appServer, (UserContext) null, withDbCredentials);
	}

	/**
	 * Sends the input file (if any) to the guest's working directory, runs the command there and
	 * fetches the output file (if any) back; returns the command's exit code.
	 */
	@Override
	public int runCmdOnGuest(Object appServer, String cmd, Path inputFile, Path outputFile, UserContext userContext) {
		AppServer as = (AppServer) appServer;
		RemoteExecutor remote = remoteExecutorFactory.getRemoteExecutor("windows".equalsIgnoreCase(as.getOsType())
				? RemoteExecutorType.WINRM_WIN_X64 : RemoteExecutorType.SSH_LINUX64);
		remote.createSession(getAppNodeInfo(as, userContext));
		try {
			String workDir = remote.getTemporaryWorkingDirectory();
			if (inputFile != null) {
				remote.deliverFile(inputFile.toString(), workDir);
			}
			long rc = remote.exec(cmd, workDir);
			if (outputFile != null) {
				remote.retrieveFile(outputFile.getFileName().toString(), outputFile.getParent().toString(),
						outputFile.getFileName().toString(), null);
			}
			return (int) rc;
		} finally {
			remote.removeSession();
		}
	}
}
