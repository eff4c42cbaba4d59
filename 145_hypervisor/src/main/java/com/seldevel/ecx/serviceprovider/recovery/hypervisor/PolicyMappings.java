/*
 * Holds three lookup tables that turn objects found in a backup version into destinations chosen
 * in a recovery policy: networks, subnets and RRP datastores. Callers fill a table through its add
 * method, then resolve a version object through its getTarget method. Each lookup scans entries in
 * insertion order, tries a case-insensitive URI comparison, and falls back to a second key. The
 * outer class owns one instance of each table and returns it through a getter, so every caller of
 * one PolicyMappings shares the same lists.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyMappings {
	// Network mappings : source network in version to target network in policy
	public static class Network {
		private static final Logger logger = LoggerFactory.getLogger(Network.class);

		/**
		 * Entries stay in the order they were added, and lookups return the first entry that
		 * matches, so that order decides between overlapping entries.
		 */
		private List<Mapping> mappings = new ArrayList<>();

		/**
		 * Pairs a version network with its policy destination; the fully qualified type keeps the
		 * hypervisor Network apart from this enclosing Network class.
		 */
		private static class Mapping {
			private com.seldevel.ecx.serviceprovider.recovery.hypervisor.Network source;
			private PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork target;

			public Mapping(com.seldevel.ecx.serviceprovider.recovery.hypervisor.Network source,
					PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork target) {
				super();
				setSource(source);
				setTarget(target);
			}

			public com.seldevel.ecx.serviceprovider.recovery.hypervisor.Network getSource() {
				return source;
			}

			public void setSource(com.seldevel.ecx.serviceprovider.recovery.hypervisor.Network source) {
				this.source = source;
			}

			public PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork getTarget() {
				return target;
			}

			public void setTarget(PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork target) {
				this.target = target;
			}
		}

		/**
		 * Duplicates are not checked; a later entry for the same source is reached only when no
		 * earlier entry matches.
		 */
		public void addNetwork(com.seldevel.ecx.serviceprovider.recovery.hypervisor.Network source,
				PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork target) {
			mappings.add(new Mapping(source, target));
		}

		// Map a version network to a policy destination network
		public PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork getTarget(
				com.seldevel.ecx.serviceprovider.recovery.hypervisor.Network source) {
			// Both keys are tried on each entry before moving on, so an earlier entry that matches
			// by hypervisor key wins over a later entry that would match by URI.
			for (Mapping mapping : mappings) {
				com.seldevel.ecx.serviceprovider.recovery.hypervisor.Network mappingSource = mapping.getSource();

				// First attempt to match URI (may be deleted)
				if (mappingSource.getUri().equalsIgnoreCase(source.getUri())) {
					logger.info("Matched version network (" + source.getUri() + ")" + "to policy network ("
							+ mappingSource.getUri() + ") by URI.");
					return mapping.getTarget();
				}
				// If that fails, attempt to match hypervisor ID (may be moved or different
				// server)
				else if (mappingSource.getHypKey().equalsIgnoreCase(source.getHypKey())) {
					logger.info("Matched version network (" + source.getName() + ", " + source.getUri() + ")"
							+ " to policy network (" + mappingSource.getName() + ", " + mappingSource.getUri() + ") by "
							+ "ID (" + mappingSource.getHypKey() + ").");
					return mapping.getTarget();
				}
			}

			logger.info("No match for policy network " + "(" + source.getName() + ")" + " (" + source.getUri() + ").");

			// Null means no entry matched, which is also the result when no mappings were added.
			return null;
		}
	}

	// IP mappings : source subnet in version to target subnet in policy
	public static class Subnet {
		private static final Logger logger = LoggerFactory.getLogger(Subnet.class);

		private List<Mapping> mappings = new ArrayList<>();

		/**
		 * Public, with a no-argument constructor and setters, so entries can be built outside this
		 * class and handed in through setMappings.
		 */
		public static class Mapping {
			private com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet source;
			private PolicySpec.Subpolicy.Destination.DestinationSubnet target;

			public Mapping() {
			}

			public Mapping(com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet source,
					PolicySpec.Subpolicy.Destination.DestinationSubnet target) {
				super();
				setSource(source);
				setTarget(target);
			}

			public com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet getSource() {
				return source;
			}

			public void setSource(com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet source) {
				this.source = source;
			}

			public PolicySpec.Subpolicy.Destination.DestinationSubnet getTarget() {
				return target;
			}

			public void setTarget(PolicySpec.Subpolicy.Destination.DestinationSubnet target) {
				this.target = target;
			}
		}

		/**
		 * Defaults to true; it is only reached through its accessors and does not affect
		 * getTarget.
		 */
		private boolean systemDefinedSubnet = true;

		/**
		 * Returns the live list, so changes the caller makes to it affect later lookups and
		 * addSubnet calls.
		 */
		public List<Mapping> getMappings() {
			return mappings;
		}

		/**
		 * Replaces the list outright; addSubnet then appends to whatever list was supplied here.
		 */
		public void setMappings(List<Mapping> mappings) {
			this.mappings = mappings;
		}

		public void addSubnet(com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet source,
				PolicySpec.Subpolicy.Destination.DestinationSubnet target) {
			mappings.add(new Mapping(source, target));
		}

		// Map a version subnet to a policy destination subnet
		public PolicySpec.Subpolicy.Destination.DestinationSubnet getTarget(
				com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet source) {
			// Same first-match scan as the network lookup, with the subnet address string as the
			// fallback key; an entry whose URI differs but whose subnet string matches ignoring
			// case is returned at once.
			for (Mapping mapping : mappings) {
				com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet mappingSource = mapping.getSource();

				// First attempt to match URI (may be deleted)
				if (mappingSource.getUri().equalsIgnoreCase(source.getUri())) {
					logger.info("Matched version subnet (" + source.getUri() + ")" + "to policy network ("
							+ mappingSource.getUri() + ") by URI.");
					return mapping.getTarget();
				}
				// If that fails, attempt to match the actual subnet (IP address) string
				else if (mappingSource.getSubnet().equalsIgnoreCase(source.getSubnet())) {
					logger.info("Matched version subnet (" + source.getSubnet() + ")" + "to policy subnet ("
							+ mappingSource.getSubnet() + ")");
					return mapping.getTarget();
				}
			}

			logger.info("No match for policy subnet " + "(" + source.getSubnet() + ")");

			// Null signals that neither the URI nor the subnet string matched any entry.
			return null;
		}

		public boolean isSystemDefinedSubnet() {
			return systemDefinedSubnet;
		}

		public void setSystemDefinedSubnet(boolean systemDefinedSubnet) {
			this.systemDefinedSubnet = systemDefinedSubnet;
		}
	}

	// RRP Datastore mappings: source RRP datastore in version to target datastore
	// in policy
	public static class Datastore {
		private static final Logger logger = LoggerFactory.getLogger(Datastore.class);

		private List<Mapping> mappings = new ArrayList<>();

		/**
		 * Besides the source volume and target datastore name, an entry can carry the URI of the
		 * VM it applies to; that URI becomes the key in getTarget's result.
		 */
		private static class Mapping {
			private String vmUri;
			private Catalog.HypervisorVolume source;
			private Catalog.DatastoreCluster sourceCluster;
			private String target;

			public Mapping(Catalog.HypervisorVolume source, Catalog.DatastoreCluster sourceCluster, String target) {
				// Entries added without a VM URI all get the same empty URI, so in getTarget's
				// result a later match overwrites an earlier one.
				this("", source, sourceCluster, target);
			}

			public Mapping(String vmUri, Catalog.HypervisorVolume source, Catalog.DatastoreCluster sourceCluster,
					String target) {
				setVmUri(vmUri);
				setSource(source);
				setSourceCluster(sourceCluster);
				setTarget(target);
			}

			public String getVmUri() {
				return vmUri;
			}

			public void setVmUri(String vmUri) {
				this.vmUri = vmUri;
			}

			public Catalog.HypervisorVolume getSource() {
				return source;
			}

			public void setSource(Catalog.HypervisorVolume source) {
				this.source = source;
			}

			public Catalog.DatastoreCluster getSourceCluster() {
				return sourceCluster;
			}

			public void setSourceCluster(Catalog.DatastoreCluster sourceCluster) {
				this.sourceCluster = sourceCluster;
			}

			public String getTarget() {
				return target;
			}

			public void setTarget(String target) {
				this.target = target;
			}
		}

		public void addDatastore(Catalog.HypervisorVolume source, Catalog.DatastoreCluster sourceCluster,
				String target) {
			mappings.add(new Mapping(source, sourceCluster, target));
		}

		public void addDatastore(String vmUri, Catalog.HypervisorVolume source, Catalog.DatastoreCluster sourceCluster,
				String target) {
			mappings.add(new Mapping(vmUri, source, sourceCluster, target));
		}

		// Maps the datastore in the version to the policy
		public Map<String, String> getTarget(com.seldevel.ecx.serviceprovider.recovery.hypervisor.Datastore source,
				Catalog.DatastoreCluster sourceCluster) {
			// Maps VM URI to target datastore name; an empty map means nothing matched.
			Map<String, String> targets = new HashMap<String, String>();

			// Unlike the network and subnet lookups, URI matches keep the scan going and add one
			// entry per VM URI, while the first unique-ID match ends it. For example, entries A
			// (URI match, vm1), B (URI match, vm2), C (ID match, vm3) and D (URI match, vm4) give
			// vm1, vm2 and vm3, and D is never checked.
			for (Mapping mapping : mappings) {
				Catalog.HypervisorVolume mappingSource = mapping.getSource();

				// First check for URI match
				if (mappingSource.getLinks().getSelf().equalsIgnoreCase(source.getUri())) {
					logger.info("Matched version RRP datastore (" + source.getUri() + ")" + "to policy RRP datastore ("
							+ mappingSource.getLinks().getSelf() + ") by URI.");

					targets.put(mapping.getVmUri(), mapping.getTarget());
				}
				// Check for datastore unique ID if that fails
				else if (mappingSource.getUniqueId().equalsIgnoreCase(source.getUniqueId())) {
					targets.put(mapping.getVmUri(), mapping.getTarget());

					logger.info("Matched version RRP datastore (" + source.getUri() + ")" + "to policy RRP datastore ("
							+ mappingSource.getLinks().getSelf() + ") by unique ID (" + mappingSource.getUniqueId()
							+ ").");

					break;
				}
			}

			return targets;
		}
	}

	/**
	 * Created once and never replaced, so the getters never return null and repeated calls hand
	 * out the same table.
	 */
	private Network network = new Network();
	private Datastore rrpDatastore = new Datastore();
	private Subnet subnet = new Subnet();

	public Network getNetwork() {
		return network;
	}

	public Subnet getSubnet() {
		return subnet;
	}

	public Datastore getRrpDatastore() {
		return rrpDatastore;
	}
}
