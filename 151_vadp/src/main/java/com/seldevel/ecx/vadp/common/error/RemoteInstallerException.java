package com.seldevel.ecx.vadp.common.error;

import com.seldevel.ecx.vadp.common.domain.InstallerResult;
import com.syncsort.dp.xsb.commons.XSBException;

/**
 * An exception indicating that an installer run failed.
 * 
 */
public class RemoteInstallerException extends XSBException {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Starts as an empty InstallerResult so the message-only constructors still give a non-null
     * result. The result-taking constructors store whatever is passed, including null.
     */
    private InstallerResult result = new InstallerResult();
    
    public RemoteInstallerException(InstallerResult result) {
        this.result = result;
    }
    
    public RemoteInstallerException(InstallerResult result, String message) {
        super(message);
        this.result = result;
    }
    
    public RemoteInstallerException(String message) {
        super(message);
    }
    
    /**
     * Information about the failed installer run.
     * 
     * @return A result representing this failed installer run.
     */
    public InstallerResult getResult() {
        return result;
    }
    
    public RemoteInstallerException(String message, Throwable cause) {
        super(message, cause);
    }

}
