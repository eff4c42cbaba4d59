/*
 * Tracks the Virgo install artifact named "xsb-app" through its start and stop phases and relays
 * each phase to registered system lifecycle listeners. Each hook receives an install artifact.
 * Only a matching one updates the shared VirgoSystemState, logs the phase and notifies every
 * listener in registration order. The isXsbApp* queries read that state, and
 * VirgoSystemLifecycleWatcher delegates its queries and listener registration to this class.
 */
package com.seldevel.ecx.serviceprovider.lifecycle.system.service.virgo;

import com.seldevel.ecx.serviceprovider.lifecycle.system.service.SystemLifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.virgo.kernel.install.artifact.InstallArtifact;
import org.eclipse.virgo.kernel.install.artifact.InstallArtifactLifecycleListenerSupport;
import org.eclipse.virgo.nano.deployer.api.core.DeploymentException;

public class XsbPlanInstallArtifactLifecycleListener extends
		InstallArtifactLifecycleListenerSupport {

	/**
	 * Compared exactly and case-sensitively; artifacts with any other name are ignored by every
	 * hook.
	 */
	private static final String XSB_APP_PLAN_NAME = "xsb-app";

	private static final Logger logger = Logger
			.getLogger(XsbPlanInstallArtifactLifecycleListener.class.getName());

	private final VirgoSystemState systemState = new VirgoSystemState();

	/**
	 * Wrapped as synchronized so that adds and removes from other threads cannot interleave with
	 * the snapshot copies taken before each notification.
	 */
	private final List<SystemLifecycleListener> listeners = Collections
			.synchronizedList(new ArrayList<SystemLifecycleListener>());

	@Override
	public void onStarting(InstallArtifact installArtifact)
			throws DeploymentException {
		if (isXsbAppPlan(installArtifact)) {
			// State is set before listeners run, so a listener that queries the watcher from its
			// callback already sees the new phase.
			systemState.setSystemAsStarting();

			logger.info("'" + XSB_APP_PLAN_NAME + "' plan starting");

			// Iterates a copy, so a listener may add or remove listeners during its callback; such
			// changes take effect from the next event. An exception from one listener skips the
			// rest and leaves this hook.
			for (SystemLifecycleListener listener : new ArrayList<SystemLifecycleListener>(listeners)) {
				listener.onStarting();
			}
		}
	}

	/**
	 * Matches on the artifact name alone; its type and version are not checked.
	 */
	private static boolean isXsbAppPlan(InstallArtifact installArtifact) {
		return installArtifact.getName().equals(XSB_APP_PLAN_NAME);
	}

	@Override
	public void onStarted(InstallArtifact installArtifact)
			throws DeploymentException {
		if (isXsbAppPlan(installArtifact)) {
			systemState.setSystemStarted();

			logger.info("'" + XSB_APP_PLAN_NAME + "' plan started");

			for (SystemLifecycleListener listener : new ArrayList<SystemLifecycleListener>(listeners)) {
				listener.onStart();
			}
		}
	}

	@Override
	public void onStopping(InstallArtifact installArtifact) {
		if (isXsbAppPlan(installArtifact)) {

			systemState.setSystemStopping();

			logger.info("'" + XSB_APP_PLAN_NAME + "' plan stopping");

			for (SystemLifecycleListener listener : new ArrayList<SystemLifecycleListener>(listeners)) {
				listener.onStopping();
			}
		}
	}

	@Override
	public void onStopped(InstallArtifact installArtifact) {
		if (isXsbAppPlan(installArtifact)) {
			systemState.setSystemStopped();

			logger.info("'" + XSB_APP_PLAN_NAME + "' plan stopped");

			for (SystemLifecycleListener listener : new ArrayList<SystemLifecycleListener>(listeners)) {
				listener.onStop();
			}
		}
	}

	/* Lifecycle query methods. */

	public boolean isXsbAppStarting() {
		return systemState.isXsbAppStarting();
	}

	public boolean isXsbAppStarted() {
		return systemState.isXsbAppStarted();
	}

	public boolean isXsbAppStopping() {
		return systemState.isXsbAppStopping();
	}

	public boolean isXsbAppStopped() {
		return systemState.isXsbAppStopped();
	}

	/* Lifecycle listener methods. */

	public void addLifecycleListener(SystemLifecycleListener listener) {
		// Duplicates are kept: a listener added twice is notified twice per event, and one remove
		// call drops only its first occurrence.
		this.listeners.add(listener);
	}

	public void removeLifecycleListener(SystemLifecycleListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Holds four mutually exclusive flags behind the object's lock; each setter clears all flags
	 * and raises one, so a reader never sees two flags true.
	 */
	public class VirgoSystemState {
		/*
		 * For correct thread-use semantics, these fields must be protected from
		 * thread-memory caching and simultaneous access by multiple threads.
		 */

		private boolean isXsbAppStarting = false;
		private boolean isXsbAppStarted = false;
		private boolean isXsbAppStopping = false;
		/**
		 * Starts as stopped, so queries report stopped until the first matching onStarting.
		 */
		private boolean isXsbAppStopped = true;

		public synchronized void setSystemAsStarting() {

			setAllStateFlagsToFalse();
			this.isXsbAppStarting = true;
		}

		public synchronized void setSystemStarted() {

			setAllStateFlagsToFalse();
			this.isXsbAppStarted = true;
		}

		public synchronized void setSystemStopping() {

			setAllStateFlagsToFalse();
			this.isXsbAppStopping = true;
		}

		public synchronized void setSystemStopped() {

			setAllStateFlagsToFalse();
			this.isXsbAppStopped = true;
		}

		/*
		 * Sets all system state flags to false. The caller is responsible for
		 * setting one value to true.
		 */
		private void setAllStateFlagsToFalse() {

			// Only called from the synchronized setters, which keeps the clear-then-set pair
			// atomic.
			this.isXsbAppStarting = false;
			this.isXsbAppStarted = false;
			this.isXsbAppStopping = false;
			this.isXsbAppStopped = false;
		}

		public synchronized boolean isXsbAppStarting() {
			return isXsbAppStarting;
		}

		public synchronized boolean isXsbAppStarted() {
			return isXsbAppStarted;
		}

		public synchronized boolean isXsbAppStopping() {
			return isXsbAppStopping;
		}

		public synchronized boolean isXsbAppStopped() {
			return isXsbAppStopped;
		}
	}
	
  
}
