/*
 * Implements the host distribution strategies for a command: one host, all hosts in parallel, all
 * hosts one after another, or the first host followed by the rest in parallel. Each strategy
 * derives a per-host input through getInput with a node number starting at 1, runs the command
 * through the executor, and merges every output's success IDs into one set. The multi-host cases
 * order hosts by hostname, except that the preferred host is the head of the given list.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.cal;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalCommandStrategyImpl
{
    public static class OneHost <Input, Output> implements CalCommandStrategy <Input, Output>
    {
        @Override
        public Set <String> execute (CalCommandExecutor <Input, Output> executor, Instance instance, List <AppHost> hosts, Input input, List <CalObjects.UploadFile> uploadFiles)
        {
            // Returns null, not an empty set, when there is no host; otherwise only the first host
            // in the caller's order runs, as node 1.
            if (hosts == null || hosts.isEmpty ()) {
                return null;
            }
            return execute (executor, instance, hosts.get (0), input, uploadFiles, 1);
        }

        public static <Input, Output> Set <String> execute (CalCommandExecutor <Input, Output> executor, Instance instance, AppHost host, Input input, List <CalObjects.UploadFile> uploadFiles, int nodeId)
        {
            // The input is tailored to this host and node before execution, and the success IDs
            // are copied into a new HashSet.
            Output output = executor.execute (host, executor.getInput (input, nodeId, instance, host), uploadFiles);
            Set <String> successIds = new HashSet <> ();
            successIds.addAll (executor.getSuccessIds (output));
            return successIds;
        }
    }

    public static class ParallelHosts <Input, Output> implements CalCommandStrategy <Input, Output>
    {
        @Override
        public Set <String> execute (CalCommandExecutor <Input, Output> executor, Instance instance, List <AppHost> hosts, Input input, List <CalObjects.UploadFile> uploadFiles)
        {
            return execute (executor, instance, hosts, input, uploadFiles, 1);
        }

        public static <Input, Output> Set <String> execute (CalCommandExecutor <Input, Output> executor, Instance instance, List <AppHost> hosts, Input input, List <CalObjects.UploadFile> uploadFiles, int nodeId)
        {
            List <CalCommandExecutorRunnable <Input, Output>> runnables = new ArrayList <> ();
            // Hosts are sorted first so node numbers follow hostname order: with nodeId 2 and
            // hosts b, a, host a gets node 2 and b gets node 3. Every input is built before
            // anything runs.
            List <AppHost> sortedHosts = sortHosts (hosts);
            for (int i = 0; i < sortedHosts.size (); i ++) {
                runnables.add (new CalCommandExecutorRunnable <> (executor, sortedHosts.get (i), executor.getInput (input, nodeId + i, instance, sortedHosts.get (i)), uploadFiles));
            }
            Util.runAsync (runnables);

            // Outputs are read after runAsync returns, in sorted host order; duplicate IDs across
            // hosts collapse in the set.
            Set <String> successIds = new HashSet <> ();
            for (CalCommandExecutorRunnable <Input, Output> runnable : runnables)
            {
                Output output = runnable.getOutput ();
                successIds.addAll (executor.getSuccessIds (output));
            }
            return successIds;
        }
    }

    public static class SerialHosts <Input, Output> implements CalCommandStrategy <Input, Output>
    {
        @Override
        public Set <String> execute (CalCommandExecutor <Input, Output> executor, Instance instance, List <AppHost> hosts, Input input, List <CalObjects.UploadFile> uploadFiles)
        {
            List <AppHost> sortedHosts = sortHosts (hosts);
            Set <String> successDbIds = new HashSet <> ();
            for (int i = 0; i < sortedHosts.size (); i ++)
            {
                successDbIds.addAll (OneHost.execute (executor, instance, sortedHosts.get (i), input, uploadFiles, i + 1));
                // Success IDs accumulate across hosts, and once the total falls short of the input
                // count the remaining hosts are skipped. For example, with 3 inputs, a first host
                // reporting 2 IDs stops the loop.
                if (successDbIds.size () < executor.getInputCount (input)) {
                    // not every input succeeded, so stop with the remaining hosts
                    break;
                }
            }
            return successDbIds;
        }
    }

    public static class PreferredHostFirst <Input, Output> implements CalCommandStrategy <Input, Output>
    {
        @Override
        public Set <String> execute (CalCommandExecutor <Input, Output> executor, Instance instance, List <AppHost> hosts, Input input, List <CalObjects.UploadFile> uploadFiles)
        {
            Set <String> successDbIds = new HashSet <> ();
            // Needs at least one host, because get(0) is called without a check; the head of the
            // list is the preferred host and runs alone as node 1.
            successDbIds.addAll (OneHost.execute (executor, instance, hosts.get (0), input, uploadFiles, 1));

            // if the preferred host did not succeed for every input, skip the other hosts
            if (successDbIds.size () < executor.getInputCount (input)) {
                return successDbIds;
            }

            // The remaining hosts run in parallel, numbered from 2; subList is a view of the
            // caller's list, but ParallelHosts sorts a copy of it.
            hosts = hosts.subList (1, hosts.size ());
            successDbIds.addAll (ParallelHosts.execute (executor, instance, hosts, input, uploadFiles, 2));
            return successDbIds;
        }
    }

    public static class AppHostComparator implements Comparator <AppHost> {
        @Override
        public int compare (AppHost host1, AppHost host2) {
            // Orders by hostname, falling back to name when the hostname is null. The comparison
            // is case-sensitive, so "Zeta" sorts before "alpha".
            String hostname1 = host1.getHostname () != null ? host1.getHostname () : host1.getName ();
            String hostname2 = host2.getHostname () != null ? host2.getHostname () : host2.getName ();
            return hostname1.compareTo (hostname2);
        }
    }

    public static List <AppHost> sortHosts (List <AppHost> hosts)
    {
        // Sorting a copy leaves the caller's list untouched.
        List <AppHost> sorted = new ArrayList <> (hosts);
        Collections.sort (sorted, new AppHostComparator ());
        return sorted;
    }
}
