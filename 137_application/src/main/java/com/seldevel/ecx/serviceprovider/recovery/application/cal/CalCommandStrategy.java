/*
 * Declares how one command is spread over an instance's hosts; implementations return the union of
 * IDs reported as successful by the hosts they ran.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.cal;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;

import java.util.List;
import java.util.Set;

public interface CalCommandStrategy <Input, Output>
{
    Set <String> execute (CalCommandExecutor <Input, Output> executor, Instance instance, List <AppHost> hosts, Input input, List <CalObjects.UploadFile> uploadFiles);
}
