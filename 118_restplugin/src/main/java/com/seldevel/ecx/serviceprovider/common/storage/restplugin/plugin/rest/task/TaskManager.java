/*
 * Entry point for following a plugin task from its receipt: findResults gives a Future for the
 * typed outcome, and trackProgress gives a progress tracker.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTask;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTaskReceipt;

import java.util.concurrent.Future;

public interface TaskManager {

    <T> Future<T> findResults(PluginTaskReceipt receipt, Class<? extends PluginTask<T>> resultType);

    TaskProgressTracker trackProgress(PluginTaskReceipt receipt);

}
