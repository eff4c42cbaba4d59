/*
 * Builds REST paths under /api/common; for example, task("42") gives /api/common/task/42 and
 * provider() gives /api/common/provider.
 */
package com.seldevel.ecx.serviceprovider.common.sdk;

public class CommonPathBuilder extends PathBuilder<CommonPathBuilder> {

    public CommonPathBuilder() {
        segment("common"); 
    }

    public CommonPathBuilder task(String taskId) {
        return segment("task").segment(taskId);
    }
    
    public CommonPathBuilder provider() {
        return segment("provider");
    }
    
}
