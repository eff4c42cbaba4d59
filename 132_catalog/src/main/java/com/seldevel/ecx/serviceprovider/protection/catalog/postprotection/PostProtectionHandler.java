/*
 * Prototype-scoped Spring component offering one hook, performPostProtectionActions, which
 * receives a source catalog object and the task context for work after protection; each container
 * lookup creates a new instance.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.postprotection;

import com.seldevel.ecx.serviceprovider.protection.catalog.SourceCatalogObject;
import com.syncsort.dp.xsb.job.TaskContext;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class PostProtectionHandler {
	public void performPostProtectionActions(SourceCatalogObject sourceObjects, TaskContext taskContext) {
	}
}
