/*
 * Runs remote commands on application hosts through an executor chosen per host. Each public
 * command method passes its input object as the command, together with the expected output class,
 * to exec. exec picks the executor type from the host's platform, overrides it for container
 * workloads, opens a session, uploads any files, runs the command, and releases the session in a
 * finally block. The web session ID held here is shared state that is copied onto every host
 * before connecting, so setWebSessionId has to be called before the commands that need it.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.cal;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.syncsort.dp.xsb.commons.SessionIdentifier;

import java.util.ArrayList;
import java.util.List;

public class CalRemoteExecutor
{
    private final RemoteExecutorFactory remoteExecutorFactory;
    /**
     * Null until setWebSessionId receives a non-null identifier; every connect writes it onto the
     * host even while it is null.
     */
    private String webSessionId = null;

    public CalRemoteExecutor (RemoteExecutorFactory remoteExecutorFactory)
    {
        this.remoteExecutorFactory = remoteExecutorFactory;
    }

    private RemoteExecutor connect (AppHost host, RemoteExecutorType type)
    {
        // Mutates the host: the session ID is stored on it, and so is the certificate href when
        // the whole server-certificate-href chain is non-null, before its session parameters are
        // read.
        host.setWebSessionid (webSessionId);
        if (host.getAppServer () != null && host.getAppServer ().getCertificate () != null && host.getAppServer ().getCertificate ().getHref () != null) {
            host.setCertificate (host.getAppServer ().getCertificate ().getHref ());
        }
        // Each connection gets a new executor from the factory, and its session is built from the
        // host's parameters.
        RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor (type);
        remoteExecutor.createSession (host.getSessionParams ());
        return remoteExecutor;
    }

    private <OUT> OUT exec (AppHost host, Object cmd, Class <OUT> outputType, RemoteExecutorCallBack callBack)
    {
        // Delegates with an empty file list, so nothing is uploaded.
        return exec (host, cmd, outputType, new ArrayList <> (), callBack);
    }

    private boolean isContainerWorkLoadWithRestApi (AppHost host)
    {
        // Only an app server whose application type matches k8s or openshift, ignoring case,
        // counts; a null server or a null type gives false.
        if (host.getAppServer () == null) {
            return false;
        } else {
            String applicationType = host.getAppServer ().getApplicationType ();
            if (!"k8s".equalsIgnoreCase (applicationType) && !"openshift".equalsIgnoreCase (applicationType)) {
                return false;
            }
        }

        return true;
    }

    private <OUT> OUT exec (AppHost host, Object cmd, Class <OUT> outputType, List <CalObjects.UploadFile> files, RemoteExecutorCallBack callBack) {
        RemoteExecutor remoteExecutor = null;
        try {
            // pick the executor type for the host's platform.
            final Helper helper = getHelper (host);
            RemoteExecutorType type = helper.getRemoteExecutorType();
            // Container workloads use the REST agent whatever type the platform helper chose.
            if (isContainerWorkLoadWithRestApi (host)) {
                type = RemoteExecutorType.RESTAGENT;
            }
            // connect to the agent with the type of executor we want to execute cal command.
            remoteExecutor = connect (host, type);
            // Files are delivered one by one in list order before the command runs; a null list
            // skips uploading.
            if (files != null) {
                for (CalObjects.UploadFile file : files) {
                    remoteExecutor.deliverFile (file.getPath (), file.getName ());
                }
            }
            return remoteExecutor.exec (cmd, outputType,callBack);
        } finally {
            // Runs on success and on any exception; remoteExecutor is still null here if the
            // failure happened before connect returned.
            Util.removeSession (remoteExecutor);
        }
    }


    public void setWebSessionId (SessionIdentifier webSessionId)
    {
        // A null argument keeps whatever ID was stored before.
        if (webSessionId != null)
        {
            this.webSessionId = webSessionId.getID ();
        }
    }


    public interface Helper {
        RemoteExecutorType getRemoteExecutorType ();
    }

    /**
     * Windows hosts get a WinRM executor, with the VMware variant for virtual ones; every
     * non-Windows host gets the 64-bit Linux SSH executor, whatever its virtual flag.
     */
    public static Helper getHelper (AppHost host) {
        if (host.isWindows ()) {
            if (host.isVirtual ()) {
                return new VMwareWindowsHelper ();
            } else {
                return new PhysicalWindowsHelper ();
            }
        } else {
            return new PhysicalUnixHelper ();
        }
    }

    public abstract static class WindowsHelper implements Helper {}

    public static class PhysicalWindowsHelper extends WindowsHelper {
        @Override
        public RemoteExecutorType getRemoteExecutorType () {
            return RemoteExecutorType.WINRM_WIN_X64;
        }
    }

    public static class VMwareWindowsHelper extends WindowsHelper {
        @Override
        public RemoteExecutorType getRemoteExecutorType () {
            return RemoteExecutorType.VMWARE_WINRM_WIN_X64;
        }
    }

    public static class PhysicalUnixHelper implements Helper {
        @Override
        public RemoteExecutorType getRemoteExecutorType () {
            return RemoteExecutorType.SSH_LINUX64;
        }
    }



    public CalObjects.DiscoveryOutput discovery (AppHost host, CalObjects.DiscoveryInput input, RemoteExecutorCallBack callBack)
    {
        return exec (host, input, CalObjects.DiscoveryOutput.class, callBack);
    }

    public CalObjects.GetInitiatorsOutput getInitiators (AppHost host, CalObjects.GetInitiatorsInput input, RemoteExecutorCallBack callBack)
    {
        return exec (host, input, CalObjects.GetInitiatorsOutput.class, callBack);
    }

    /**
     * The only command that uploads files; it passes the supplied list through to exec.
     */
    public CalObjects.RestoreOutput restore (AppHost host, CalObjects.RestoreInput input, List <CalObjects.UploadFile> backupDoc, RemoteExecutorCallBack callBack)
    {
        return exec (host, input, CalObjects.RestoreOutput.class, backupDoc, callBack);
    }

    public CalObjects.RestoreFileOutput restoreFile (AppHost host, CalObjects.RestoreFileInput input, RemoteExecutorCallBack callBack)
    {
        return exec (host, input, CalObjects.RestoreFileOutput.class, callBack);
    }

    public CalObjects.MountOutput mount (AppHost host, CalObjects.MountInput input, RemoteExecutorCallBack callBack)
    {
        return exec (host, input, CalObjects.MountOutput.class, callBack);
    }

    public CalObjects.UnmountOutput unmount (AppHost host, CalObjects.UnmountInput input, RemoteExecutorCallBack callBack)
    {
        return exec (host, input, CalObjects.UnmountOutput.class, callBack);
    }

    public CalObjects.CleanupOutput cleanup (AppHost host, CalObjects.CleanupInput input, RemoteExecutorCallBack callBack)
    {
        return exec (host, input, CalObjects.CleanupOutput.class, callBack);
    }

    public CalObjects.RescanOutput rescan (AppHost host, CalObjects.RescanInput input, RemoteExecutorCallBack callBack)
    {
        return exec (host, input, CalObjects.RescanOutput.class, callBack);
    }

    public CalObjects.LogFlushOutput logFlush (AppHost host, CalObjects.LogFlushInput input, RemoteExecutorCallBack callBack) {
        return exec (host, input, CalObjects.LogFlushOutput.class, callBack);
    }

    public CalObjects.LogBackupOutput logBackup (AppHost host, CalObjects.LogBackupInput input, RemoteExecutorCallBack callBack) {
        return exec (host, input, CalObjects.LogBackupOutput.class, callBack);
    }

}
