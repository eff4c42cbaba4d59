/*
 * Runs staged tests against a remote host and records them in one TestAndConfigureResults object
 * that callers poll through getStatus. initTestAndConfigureRemoteExecutor must run first, because
 * testAndConfigureRemoteAgent writes into results and would fail on null. Stage one opens a
 * session through a RemoteExecutor and maps any failure to a translated detail. Stage two either
 * delivers and runs a tiny local script, or sends a TestAndConfigureInputFile to the remote agent
 * and merges the groups it returns; container application types skip stage two. Each return sets
 * testsComplete to true, while the null session exception leaves it false.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote;

import com.seldevel.ecx.container.restclient.ApiException;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.file.catalog.StatusCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.exception.UserSessionIdNullException;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.resource.RemoteTestAndConfigureResultsResource;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestGroupResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResult;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResultStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TranslationKey;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each container lookup its own instance, so each lookup has its own results
 * field.
 */
@Component("testAndConfigureRemoteExecutorImpl")
@Scope("prototype")
public class TestAndConfigureRemoteExecutorImpl implements TestAndConfigureRemoteExecutor   {

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private ApplicationUtils applicationUtils;

    @Autowired
    private Translator translator;

    private static final Logger logger = LoggerFactory.getLogger(TestAndConfigureRemoteExecutorImpl.class); 

    /**
     * Null until initTestAndConfigureRemoteExecutor runs; testAndConfigureRemoteAgent mutates it
     * in place and getStatus hands it out, so readers see its fields change while the tests run.
     */
    TestAndConfigureResults results = null;

	public TestAndConfigureRemoteExecutorImpl() {}

    /**
     *  Sets up the initial status object for monitoring
     */
	@Override
	public void initTestAndConfigureRemoteExecutor() {
		// Replaces any earlier results object, so groups recorded by a previous run are not
		// carried over.
		this.results = new TestAndConfigureResults();
        results.setTestsComplete(false);
    }

    
    /**
     *  Runs the remote tests.  The first checks that a session can be started on the remote host.
     *  After that, either a simple .cmd or .sh script is run on the remote host, or the remote agent
     *  is run on the host to gather application data.
     * 
     * @param remoteExeParam parameters of the remote test
     */
    @Override
	public void testAndConfigureRemoteAgent(TestAndConfigureRemoteParam remoteExeParam) {
        String sessionId = remoteExeParam.getSessionId();
        AppServer appServer = remoteExeParam.getAppServer();

        // Checked before anything is recorded, so a null session id leaves results untouched, with
        // testsComplete still false.
        if (sessionId == null) {
            throw new UserSessionIdNullException();
        }
        
        // This list is attached to results before any test runs, so a poller sees the remote group
        // fill in; agent groups are appended to it later, after the remote group.
        List<TestGroupResults> groupResultsList = new ArrayList<TestGroupResults>();
        
        TestGroupResults remoteGroupResults = new TestGroupResults();
        remoteGroupResults.setGroupTestsComplete(false);
        remoteGroupResults.setName(translator.translateByLocale(TranslationKey.REMOTE_REMOTE_GROUP_RESULTS_NAME,remoteExeParam.getTranslationLocale()));
        // The comparison ignores case, so "K8S" and "OpenShift" also get the SSL description; a
        // null application type gets the default one.
        if(appServer.getApplicationType() != null && (appServer.getApplicationType().equalsIgnoreCase("k8s") || appServer.getApplicationType().equalsIgnoreCase("openshift"))){
        	remoteGroupResults.setDescription(translator.translateByLocale(TranslationKey.REMOTE_REMOTE_GROUP_RESULTS_DESCRIPTION_LINUX_SSL,remoteExeParam.getTranslationLocale()));

        }else{
        	remoteGroupResults.setDescription(translator.translateByLocale(TranslationKey.REMOTE_REMOTE_GROUP_RESULTS_DESCRIPTION,remoteExeParam.getTranslationLocale()));
        }
        results.setConfigGroups(groupResultsList);
        
        List <TestResult> grpTests = new ArrayList<TestResult>();
        remoteGroupResults.setTests(grpTests);
        groupResultsList.add(remoteGroupResults);
        
        TestResult remoteSessionTest = new TestResult();
        remoteSessionTest.setName(translator.translateByLocale(TranslationKey.REMOTE_REMOTE_SESSION_TEST_NAME,remoteExeParam.getTranslationLocale()));

        // The OS check comes first, so a Windows server whose type is k8s still gets the Windows
        // text; getOsType must not be null here or a NullPointerException is thrown.
        if(appServer.getOsType().equalsIgnoreCase("windows")) {
        	remoteSessionTest.setDescription(translator.translateByLocale(TranslationKey.REMOTE_REMOTE_SESSION_TEST_DESCRIPTION_WINDOWS,remoteExeParam.getTranslationLocale()));
        } else if ((appServer.getApplicationType() != null) && (appServer.getApplicationType().equalsIgnoreCase("k8s") || appServer.getApplicationType().equalsIgnoreCase("openshift"))) {
        	remoteSessionTest.setDescription(translator.translateByLocale(TranslationKey.REMOTE_REMOTE_SESSION_TEST_DESCRIPTION_LINUX_SSL,remoteExeParam.getTranslationLocale()));
        } else { 
        	remoteSessionTest.setDescription(translator.translateByLocale(TranslationKey.REMOTE_REMOTE_SESSION_TEST_DESCRIPTION_LINUX,remoteExeParam.getTranslationLocale()));
        }
        
        // Stage 1 test.  First create a session.         
        Map<String, String> remoteDeployerConnParams = applicationUtils.getConnectionParameters(appServer,null,sessionId);

        StatusCallBack statusCallBack = new StatusCallBack(null, messageSource) ;
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TEST_CONFIGURE_REMOTE_EXECUTOR_IMPL_HASHCODE_IP_ADDRESS, new Object[]{this.hashCode(), appServer.getHostAddress()}));
        // These entries are put after getConnectionParameters returns, so they replace any values
        // it set for the same keys.
        remoteDeployerConnParams.put("GUEST_USERTYPE","SCRIPT");
        remoteDeployerConnParams.put("EXCEPTION_ON_ERROR","true");
        RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        String statusDetail = null;
        Exception exp = null;
        // Both catch blocks only set exp and statusDetail; the finally block records the failure
        // and returns, so the session test is added to grpTests exactly once, either here on
        // success or there on failure.
        try {
            remoteExecutor.createSession(remoteDeployerConnParams);
            // Test succeeded, continue
            remoteSessionTest.setStatus(TestResultStatus.SUCCESS);
            grpTests.add(remoteSessionTest);
        } catch(XSBAuthorizationException e) { 
            exp = e; 
            statusDetail = translator.translateByLocale(TranslationKey.REMOTE_REMOTE_SESSION_TEST_AUTHORIZATION_FAILED,remoteExeParam.getTranslationLocale());            
        } catch (Exception e) {
            exp = e;
            if( e.getMessage() != null && e.getMessage().contains("Service installation failed")) {
                statusDetail = translator.translateByLocale(TranslationKey.REMOTE_REMOTE_SESSION_TEST_NOT_ADMINISTRATOR,remoteExeParam.getTranslationLocale());                            
            } else if (e.getMessage() != null && e.getMessage().contains("ConnectTimeoutError")) {
                if(appServer.getOsType().equalsIgnoreCase("windows")) {
                    statusDetail = translator.translateByLocale(TranslationKey.REMOTE_REMOTE_SESSION_TEST_TIMEOUT_WINDOWS,remoteExeParam.getTranslationLocale());                             
                } else { 
                        statusDetail = translator.translateByLocale(TranslationKey.REMOTE_REMOTE_SESSION_TEST_TIMEOUT_LINUX,remoteExeParam.getTranslationLocale());
                }
            } else if (e.getCause() != null &&  e.getCause() instanceof ApiException && ((ApiException)e.getCause()).getCode() == 401) {
             	statusDetail = translator.translateByLocale(TranslationKey.REMOTE_CONTAINER_SESSION_TEST_AUTHORIZATION_FAILED,remoteExeParam.getTranslationLocale());
            } else if (e.getCause() != null &&  e.getCause() instanceof ApiException && e.getCause().getCause() !=null && e.getCause().getCause() instanceof SSLHandshakeException) {
            	statusDetail = translator.translateByLocale(TranslationKey.REMOTE_CONTAINER_SESSION_TEST_SSLHANDSHAKE_FAILED,remoteExeParam.getTranslationLocale(),new Object[]{e.getCause().getCause().getMessage()});
            }  else {
                statusDetail = e.getMessage();
            }
                    
        } finally {
            if(exp != null) {
                logger.error("Failed to create session on remote host. ",exp);
                remoteSessionTest.setStatus(TestResultStatus.FAILURE);
                remoteSessionTest.setStatusDetail(statusDetail);
                grpTests.add(remoteSessionTest);
                remoteGroupResults.setGroupTestsComplete(true);
                results.setTestsComplete(true);
                return;
            }
        }

        // OK.  Lets attempt to run a basic remote script on the host.
        TestResult tr = new TestResult();
        
        if(appServer.getOsType().equalsIgnoreCase("windows")) {
            tr.setDescription(translator.translateByLocale(TranslationKey.REMOTE_SCRIPT_TEST_REMOTE_AGENT_MISCONFIGURED_WINDOWS,remoteExeParam.getTranslationLocale()));
        } else {
            tr.setDescription(translator.translateByLocale(TranslationKey.REMOTE_SCRIPT_TEST_REMOTE_AGENT_MISCONFIGURED_LINUX,remoteExeParam.getTranslationLocale()));
        }

        if(remoteExeParam.isScriptTest()) {
            tr.setName(translator.translateByLocale(TranslationKey.REMOTE_SCRIPT_TEST_NAME,remoteExeParam.getTranslationLocale()));
            String osType = remoteExeParam.getAppServer().getOsType();
            // The folder name is /tmp/ plus the millisecond clock; the same path is used to create
            // the script locally and as the source folder passed to deliverFile.
            String dirPath = "/tmp/" + System.currentTimeMillis();
            long val = 0;
            
            // Create, deliver and execute run in that order; an exception at any step fails the
            // test. The finally block still runs on that return, so the session is removed and the
            // local folder deleted.
            try {
                String fileName = createScriptFile(osType,dirPath);
                remoteExecutor.deliverFile(dirPath, fileName);
                val = remoteExecutor.exec(fileName, "");
            } catch (Exception e) {
                tr.setStatus(TestResultStatus.FAILURE);
                tr.setStatusDetail(getStatusDetailBasicScript(e,remoteExeParam.getTranslationLocale()));
                grpTests.add(tr);
                remoteGroupResults.setGroupTestsComplete(true);
                results.setTestsComplete(true);
                return;
            } finally {
                // A failed removeSession is only logged, so the local folder is still deleted
                // afterwards.
                try {remoteExecutor.removeSession();} catch (Exception e) {logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DUMMY_STR_000), e);}
                if (!FileUtils.deleteQuietly(new File(dirPath))) {
                    logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_DELETE_TEMP_DIRECTORY, new Object[]{dirPath}));
                }
            }    

            // Any nonzero exit code fails the test and is put into the message; for example, rc 1
            // logs "rc=1" and yields the translated failure text with 1 filled in.
            if (val != 0) {
                logger.error("Failed to run basic script on host rc="+val );
                tr.setStatus(TestResultStatus.FAILURE);
                tr.setStatusDetail(translator.translateByLocale(TranslationKey.REMOTE_SCRIPT_TEST_FAILED_TO_RUN_BASIC_SCRIPT,remoteExeParam.getTranslationLocale(),new Object[]{val}));
				grpTests.add(tr);
				remoteGroupResults.setGroupTestsComplete(true);
				results.setTestsComplete(true);
				return;
            }
        } else {
        // The agent runs only when the type is null or neither k8s nor openshift; the other case
        // only closes the session, at the final else.
        if(appServer.getApplicationType() == null || (!appServer.getApplicationType().equalsIgnoreCase("k8s") && !appServer.getApplicationType().equalsIgnoreCase("openshift"))) {
        //Test and Configure should be skipped, in case Container platforms such as Kubernetes and Openshift
        
        //Remote agent process executer should be exeuted to run Test and Configure Utilty

        tr.setName(translator.translateByLocale(TranslationKey.REMOTE_REMOTE_AGENT_EXECUTE_TEST_NAME,remoteExeParam.getTranslationLocale()));

        // The request carries the fixed command "testconfig", the server's user name, password and
        // name as credentials, the caller's session id and the app limit list.
        TestAndConfigureInputFile testAndConfigureInput=new TestAndConfigureInputFile();
        testAndConfigureInput.setCommand("testconfig");
        
        AppCredentials appcredentials=new AppCredentials();
        appcredentials.setUsername(appServer.getUsername());
        appcredentials.setPassword(appServer.getPassword());
        appcredentials.setInstanceName(appServer.getName());
        testAndConfigureInput.setAppcredentials(appcredentials);
        
        List<String> limitsApps=new ArrayList<String>();
        // A file catalog test limits the agent to "system"; otherwise the server's application
        // type is the only entry, or the list stays empty when the type is null.
        if(remoteExeParam.isFileCatalogTest()) {
            limitsApps.add("system");
        } else {
              if(appServer.getApplicationType()!=null)
               limitsApps.add(appServer.getApplicationType());
        } 
        testAndConfigureInput.setSessionId(sessionId);
        testAndConfigureInput.setLimitapps(limitsApps);
        
        RemoteTestAndConfigureResultsResource remoteAgentResult = null;
		// On failure remoteAgentResult stays null, but the catch returns, so the merge below runs
		// only after a successful exec.
		try {
			// The result is read as the requested resource class. Any exception fails the agent
			// test and ends the run.
			remoteAgentResult = remoteExecutor.exec(testAndConfigureInput, RemoteTestAndConfigureResultsResource.class,statusCallBack);

	        tr.setStatus(TestResultStatus.SUCCESS);
			grpTests.add(tr);									
		} catch (Exception e) {
			tr.setStatus(TestResultStatus.FAILURE); 
            tr.setStatusDetail(getStatusDetail(e,remoteExeParam.getTranslationLocale()));
			grpTests.add(tr);
            remoteGroupResults.setGroupTestsComplete(true);
            results.setTestsComplete(true);
			return;
		} finally { 
    		// The session is removed after the agent call whether it succeeded or failed; errors
    		// here are only logged, so they never change the test status.
    		try{
                remoteExecutor.removeSession();
        } catch (Exception e) {
            logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DUMMY_STR_000), e);
        }
	}
			// The agent's groups are translated to the caller's locale and appended after the
			// remote group; a null result or null group list leaves only the remote group.
			if (remoteAgentResult != null && remoteAgentResult.getConfigGroups() != null ) {
			TestAndConfigureResults remoteTestResults = remoteAgentResult.translate(this.translator,remoteExeParam.getTranslationLocale());
    		groupResultsList.addAll(remoteTestResults.getConfigGroups());
 	   	}
        } else {
            // For container types the session opened in stage one is closed and tr is never
            // recorded, so only the session test is reported.
            try {remoteExecutor.removeSession();} catch (Exception e) {logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DUMMY_STR_000), e);}
        }
		    
		}
		// These flags are set last, so a poller sees the run as complete only after the agent
		// groups are merged.
		remoteGroupResults.setGroupTestsComplete(true);
        results.setTestsComplete(true);
	}


    /**
     *   Exception messages typically always start with "Unable to start service." when trying to run a remote script.
     *    We can provide more detailed error messages for that condition.  Otherwise, we use the exception text
     * 
     * @param e exception
     * @param locale translation locale
     * @return statusDetail
     */
    private String getStatusDetailBasicScript(Exception e, String locale) {
        // Logs the exception first, then picks the fixed message when the text contains "Unable to
        // start service"; any other message, including null, is put into the generic text.
        logger.error("Failed to run basic script on host. ",e);
        if (e.getMessage() != null && e.getMessage().contains("Unable to start service")) {
            return translator.translateByLocale(TranslationKey.REMOTE_SCRIPT_TEST_UNABLE_TO_START_SERVICE,locale);
        } else {
            return translator.translateByLocale(TranslationKey.REMOTE_SCRIPT_TEST_UNABLE_TO_START_SERVICE_WITH_EXCEPTION,locale,new Object[]{e.getMessage()});
        }
    }

    /**
     *   Exception messages typically always start with "Unable to start service." when trying to run a remote script.
     *    We can provide more detailed error messages for that condition.  Otherwise, we use the exception text
     * 
     * @param e exception
     * @param locale translation locale
     * @return statusDetail
     */
    private String getStatusDetail(Exception e, String locale) {
        // Same mapping as getStatusDetailBasicScript but with the failed-to-start keys, used for
        // the agent run rather than the basic script.
        logger.error("Remote agent test and configure failed for application. ",e);
        if (e.getMessage() != null && e.getMessage().contains("Unable to start service")) {
            return translator.translateByLocale(TranslationKey.REMOTE_SCRIPT_TEST_FAILED_TO_START_SERVICE,locale);
        } else {
            return translator.translateByLocale(TranslationKey.REMOTE_SCRIPT_TEST_FAILED_TO_START_SERVICE_WITH_EXCEPTION,locale, new Object[]{e.getMessage()});
        }
    }

    /**
     * Creates a simple script file in the given local directory.
     *
     * @param osType operating system type of the remote host
     * @param dirPath local directory in which the script file is created
     * @return name of the script file
     * @throws IOException
     */
    private String createScriptFile(String osType, String dirPath) throws IOException{
        FileWriter fileWriter = null;
        String fileName = null;
        String command = null;

        // Create the output directory
        Path path = Paths.get(dirPath);
        // createDirectories also makes missing parent folders and does nothing harmful if the
        // folder already exists.
        if (!Files.exists(path)) {
            Files.createDirectories(path);
        }

        // Windows gets a .cmd file ending in CRLF; any other OS gets a .sh file with a /bin/sh
        // shebang. Both scripts only run "cd .", so a working shell should return exit code 0.
        if(osType.equalsIgnoreCase("windows")) {
            fileName = "mytest.cmd";
            command = "cd . \r\n";
        } else {
            fileName = "mytest.sh";
            command = "#!/bin/sh\ncd .\n";
        }
        File scriptFile = new File(dirPath,fileName);
        if (!scriptFile.exists()) {
            scriptFile.createNewFile();
        }

        // FileWriter truncates an existing file, so the script always holds just the command;
        // closing the PrintWriter also closes the FileWriter.
        fileWriter = new FileWriter(scriptFile);
        PrintWriter printWriter = new PrintWriter(fileWriter);
        printWriter.print(command);
        printWriter.close();
        // Only the bare file name is returned; the caller pairs it with dirPath when delivering
        // and runs it by that name.
        return fileName;
    }



    /**
     * Retrieve the results of the tests
     * @return  the test results; tests are complete when their "testsComplete" flag is set
     */
    @Override
    public TestAndConfigureResults getStatus() {
        // Returns the live object rather than a copy, and null if
        // initTestAndConfigureRemoteExecutor has not run yet.
        return this.results;
    }

}
