/*
 * Runs one job on every host of a collection in parallel and gathers a result for each host. The
 * host set is fixed at construction and can be narrowed to powered-on hosts that are not in
 * maintenance mode. run() builds one HypervisorHostRunnable per host by reflection, passing the
 * host first and then the extra arguments. It hands them all to HypervisorAsync.run and then reads
 * each runnable's result, which carries the host and any Exception the job threw. The nested
 * runnables back the addDynamicIscsiTarget, getInitiators and rescan methods.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorInitiator;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A simple utility class to perform some runs on all hosts of a cluster at the same time
 */
public class HypervisorClusterUtil {
	/*
	 * 
	 * Constructors
	 * 
	 */
	
	public HypervisorClusterUtil(Collection<HypervisorHost> hosts, boolean filterInvalidHosts) {
		// With filtering, hosts is a new list. Without it, the caller's collection is kept as
		// given, so later changes to it are seen by run().
		this.hosts = filterInvalidHosts ? filterInvalidHosts(hosts) : hosts;
	}
	
	public HypervisorClusterUtil(HypervisorCluster cluster, boolean filterInvalidHosts) {
		this(cluster.getHosts(), filterInvalidHosts);
	}
	
	/*
	 * 
	 * Members
	 * 
	 */
	
	private final Collection<HypervisorHost> hosts;
	
	/*
	 * 
	 * Getters
	 * 
	 */
	
	public Collection<HypervisorHost> getHosts() {
		return hosts;
	}
	
	/*
	 * 
	 * Operations
	 * 
	 */
	
	/**
	 * Runs all given hosts asynchronously, waits for them to complete and returns a collection
	 * with each host and an optional exception, both unique to the corresponding <HypervisorHostRunnable>
	 */
	public <ResultType extends HypervisorHostResult> Collection<ResultType> run(Class<? extends HypervisorHostRunnable> clazz, Object ... args) throws Exception {
		//init runnables from <clazz> applying the given <args> (and filling in the runnables host as first argument)
		Collection<HypervisorHostRunnable> runnables = new ArrayList<HypervisorHostRunnable>(hosts.size());
		// The constructor is looked up by the exact runtime classes of the arguments, with
		// HypervisorHost first. getConstructor does no widening, so an ArrayList argument only
		// matches a parameter declared ArrayList, and a Boolean only matches Boolean, not boolean.
		// A null argument throws NullPointerException here.
		Class<?>[] classes = new Class<?>[args.length + 1];
		classes[0] = HypervisorHost.class;
		for (int i=0; i<args.length; i++) classes[i+1] = args[i].getClass();
		for (HypervisorHost host : hosts) {
			// A fresh array is made for each host because element 0 holds that host.
			Object[] runArgs = new Object[args.length + 1];
			runArgs[0] = host;
			for (int i=0; i<args.length; i++) runArgs[i+1] = args[i];
			Constructor<? extends HypervisorHostRunnable> constructor = clazz.getConstructor(classes);
			runnables.add(constructor.newInstance(runArgs));
		}
		
		//run the runnables
		HypervisorAsync.run(runnables);
		
		//collect the results
		Collection<ResultType> results = new ArrayList<ResultType>(hosts.size());
		// Results follow the iteration order of hosts. The cast is unchecked, so ResultType must
		// match what the runnable's getResult returns, for example GetInitiatorsResult for
		// GetInitiators.
		for (HypervisorHostRunnable runnable : runnables) results.add((ResultType)runnable.getResult());
		return results;
	}
	
	/**
	 * Filters the given hosts for invalid hosts (maintenance mode, not powered on)
	 */
	public static Collection<HypervisorHost> filterInvalidHosts(Collection<HypervisorHost> hosts) {
		//filter hosts not usable (in maitenance mode or not powered on)
		Collection<HypervisorHost> filteredHosts = new ArrayList<HypervisorHost>();
		for (HypervisorHost host : hosts) {
			// A host is kept only if it is powered on and not in maintenance mode.
			if (host.isValidPoweredOn() && !host.isMaintenanceMode()) {
				filteredHosts.add(host);
			}
		}
		return filteredHosts;
	}
	
	/*
	 * 
	 * Helpers
	 * 
	 */
	
	/**
	 * Runnable for <run()> holding its host and the exception, if any
	 */
	public static abstract class HypervisorHostRunnable implements Runnable {
		/*
		 * 
		 * Constructors
		 * 
		 */
		
		public HypervisorHostRunnable(HypervisorHost host) {
			this.host = host;
		}
		
		/*
		 * 
		 * Members
		 * 
		 */
		
		private final HypervisorHost host;
		private Exception e;
		
		/*
		 * 
		 * Operations
		 * 
		 */
		
		public void run() {
			// Any Exception from the job is stored rather than thrown, so a failing host is
			// reported through getResult; Errors still propagate.
			try {
				run(host);
			} catch (Exception e) {
				this.e = e;
			}
		}
		
		/**
		 * Subclasses put the per-host work here, and run() calls it with the host given at
		 * construction.
		 */
		public abstract void run(HypervisorHost host);
		
		public HypervisorHostResult getResult() {
			// The exception is null when the job finished without one or has not run yet.
			return new HypervisorHostResult(host, e);
		}
		
		/*
		 * 
		 * Getters
		 * 
		 */
		
		public HypervisorHost getHost() {
			return host;
		}
		
		public Exception getException() {
			return e;
		}
	}
	
	public static class HypervisorHostResult {
		/*
		 * 
		 * Constructors
		 * 
		 */
		
		public HypervisorHostResult(HypervisorHost host, Exception e) {
			this.host = host;
			this.e = e;
		}
		
		/*
		 * 
		 * Members
		 * 
		 */
		
		private final HypervisorHost host;
		private final Exception e;
		
		/*
		 * 
		 * Getters
		 * 
		 */
		
		public HypervisorHost getHost() {
			return host;
		}
		
		public Exception getException() {
			return e;
		}
	}
	
	/*
	 * 
	 * Helpers
	 * 
	 */
	
	public static class AddDynamicIscsiTarget extends HypervisorHostRunnable {
		public AddDynamicIscsiTarget(HypervisorHost host, String initiator, Collection<String> targetAddresses) {
			super(host);
			this.initiator = initiator;
			this.targetAddresses = targetAddresses;
		}
		
		/**
		 * Needed because run() looks up constructors by the argument's runtime class, and
		 * addDynamicIscsiTarget passes an ArrayList.
		 */
		public AddDynamicIscsiTarget(HypervisorHost host, String initiator, ArrayList<String> targetAddresses) {
			this(host, initiator, (Collection<String>) targetAddresses);
		}
		
		private final String initiator;
		private final Collection<String> targetAddresses;
		
		public void run(HypervisorHost host) {
			host.addDynamicIscsiTarget(initiator, targetAddresses);
		}
	}
	
	public static class GetInitiators extends HypervisorHostRunnable {
		public GetInitiators(HypervisorHost host) {
			super(host);
		}
		
		private Collection<HypervisorInitiator> initiators;
		
		public void run(HypervisorHost host) {
			// Stays null when getInitiators throws, so the result then carries the exception and
			// no initiators.
			initiators = host.getInitiators();
		}
		
		public HypervisorHostResult getResult() {
			return new GetInitiatorsResult(getHost(), getException(), initiators);
		}
	}
	
	public static class GetInitiatorsResult extends HypervisorHostResult {
		public GetInitiatorsResult(HypervisorHost host, Exception e, Collection<HypervisorInitiator> initiators) {
			super(host, e);
			this.initiators = initiators;
		}
		
		private final Collection<HypervisorInitiator> initiators;
		
		public Collection<HypervisorInitiator> getInitiators() {
			return initiators;
		}
	}
	
	public Collection<HypervisorHostResult> addDynamicIscsiTarget(String initiator, Collection<String> targetAddresses) throws Exception {
		// Copying into an ArrayList gives the argument a known class that matches the ArrayList
		// constructor.
		return run(AddDynamicIscsiTarget.class, initiator, new ArrayList<String>(targetAddresses));
	}
	
	public Collection<GetInitiatorsResult> getInitiators() throws Exception {
		// With no extra arguments, run() looks for a constructor taking only a HypervisorHost.
		return run(GetInitiators.class);
	}
	
	public Collection<HypervisorHostResult> rescan(boolean storage, boolean filesystem, boolean refresh) throws Exception {
		// Boxed so that the reflective lookup finds Rescan's Boolean constructor.
		return run(Rescan.class, new Boolean(storage), new Boolean(filesystem), new Boolean(refresh));
	}
	
	public static class Rescan extends HypervisorHostRunnable {
        public Rescan(HypervisorHost host, Boolean storage, Boolean filesystem, Boolean refresh) {
            super(host);
                this.storage = storage;
                this.filesystem = filesystem;
            this.refresh = refresh;
        }

        private final boolean storage;
        private final boolean filesystem;
        private final boolean refresh;

        public void run(HypervisorHost host) {
            // Each step runs only when its flag is set, in the order storage rescan, file system
            // rescan, storage refresh.
            if (storage) host.rescanStorage();
            if (filesystem) host.rescanFileSystems();
            if (refresh) host.refreshStorage();
        }
    }
}
