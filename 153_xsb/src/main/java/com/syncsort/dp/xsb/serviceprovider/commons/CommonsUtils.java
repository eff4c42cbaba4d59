package com.syncsort.dp.xsb.serviceprovider.commons;

import java.nio.file.Path;
import java.util.Map;

import com.syncsort.dp.xsb.commons.UserContext;

/**
 * Access to an application server's guest for the jobs: its connection details (GUESTHOST, GUESTUSER,
 * GUESTPASSWD, GUESTPRVKEY, GUESTOS ...) and running a command on it. The application server is the
 * helper's AppServer.
 */
public interface CommonsUtils {

	Map<String, String> getAppNodeInfo(Object appServer, UserContext userContext);

	Map<String, String> getAppNodeInfo(Object appServer, UserContext userContext, boolean withDbCredentials);

	Map<String, String> getAppNodeInfo(Object appServer, boolean withDbCredentials, String userSessionId);

	int runCmdOnGuest(Object appServer, String cmd, Path inputFile, Path outputFile, UserContext userContext);
}
