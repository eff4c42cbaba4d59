/*
 * Defines one remote command run per host: building each node's input, executing it with optional
 * uploads, counting the expected inputs and extracting the IDs that succeeded, so the strategies
 * can compare them.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.cal;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;

import java.util.Collection;
import java.util.List;

public interface CalCommandExecutor <Input, Output>
{
    Output execute(AppHost host, Input input, List<CalObjects.UploadFile> uploadFiles);
    int getInputCount(Input input);
    Input getInput(Input input, int nodeId, Instance instance, AppHost host);
    Collection<String> getSuccessIds(Output output);

}
