package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Callers should throw an instance of this exception when executing a remote
 * command fails.
 * 
 */
public class RemoteExecutionFailedException extends XSBException {
    protected static final String DEFAULT_COMMAND_OUTPUT =
            "[no output from command]";
    
    private static final long serialVersionUID = -6041700158246028406L;
    
    /**
     * Starts as a placeholder and is only ever replaced by non-null output, so getCommandOutput
     * never returns null.
     */
    private String commandOutput = DEFAULT_COMMAND_OUTPUT;
    
    /**
     * Constructor.
     */
    public RemoteExecutionFailedException() {
        super();
    }
    
    /**
     * Creates an exception with information about the remote failure.
     * 
     * @param message The command output that contains information on the
     *            failure.
     * 
     * @return A partially-initialized instance with parameter arguments set.
     */
    public static RemoteExecutionFailedException withFailure(String message) {
        final RemoteExecutionFailedException e =
                new RemoteExecutionFailedException();
        
        // Null output keeps the placeholder, so both the parameter and getCommandOutput then give
        // "[no output from command]".
        if (message != null) {
            e.commandOutput = message;
        }
        
        e.setParams(new Object[] { e.commandOutput });
        
        return e;
    }
    
    /**
     * Retrieves the output of the remote command.
     */
    public String getCommandOutput() {
        return commandOutput;
    }
    
    /**
     * Constructor.
     * 
     * @param message Exception message.
     */
    public RemoteExecutionFailedException(String message) {
        // Sets only the message; the command output stays the placeholder.
        super(message);
    }
}
