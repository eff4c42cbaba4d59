/*
 * Holds one datastore taking part in a hypervisor recovery job, built from catalog
 * hypervisor-volume records and exposed to the job as a source backed by volumes. The catalog
 * constructor picks which record describes the storage: the destination volume when one is given,
 * which also sets COPY protection, or else the source volume with PRIMARY. From that record it
 * derives the datastore type (LUN, NFS or CIFS) and wraps each catalog volume. Snapshots are found
 * through the recovery point held by the job context, and their keys feed the job's dependency
 * graph under this datastore's URI. The nested Target and Mounted objects record where the
 * datastore is recovered to and where it is mounted; setTarget must be called before the methods
 * that read the target.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a datastore definition from the Catalog
 *
 */
public class Datastore implements HypervisorJobContext.Source, HypervisorJobContext.VolumeBacked
{
	// Key built from the source URI, with ":CBT" appended for copy protection
	public static String getKey(final String uri, final HypervisorJobContext.Source.ProtectionMethod pm)
	{
		// With no destination the key is the URI, plus the suffix for COPY; for example "u" with
		// COPY gives "u:CBT" and "u" with PRIMARY gives "u".
		return getKey(uri, null, pm);
	}

	// Key built from the source URI, the destination URI when given,
	// and ":CBT" appended for copy protection
	public static String getKey(final String uri, final String destUri, final HypervisorJobContext.Source.ProtectionMethod pm)
	{
		String CBT = ":CBT";
		String key = uri;
		if (destUri != null)
		{
			key = key + ":" + destUri;
		}

		// Only COPY adds the suffix, so a null or any other method leaves the key as built; for
		// example "u", "d", COPY gives "u:d:CBT", and "u", "d", PRIMARY gives "u:d".
		if (pm != null && pm == HypervisorJobContext.Source.ProtectionMethod.COPY)
		{
			key = key + CBT;
		}
		return key;
	}

	public static String getUri(final String uri, final String destUri)
	{
		// Unlike getKey, the two parts are joined with no separator, so "a" and "b" give "ab"; if
		// either part is null the source URI is returned unchanged.
		return (null == uri || null == destUri) ? uri : uri + destUri;
	}

	/**
	 * LUN is the type that isVmfs tests for.
	 */
	public enum Type { NFS, LUN, CIFS };

	/**
	 * Fixed at construction; both getKey() and the dependency key are built from it.
	 */
	private final String uri;
	private String sourceUri;
	private String copiesUri;
	private List<String> copyUris;
	private Integer order;
	private String name;
	private String managementServerUri;
	private Type type;
	private String uniqueId;
	private String mountId;
	private String nfsHost;
	private String nfsPath;
	private String nfsType;
	private String version;
	private boolean isUseLatest;
	private String recoveryPointUri;
	private String hypervisorUri;
	private String hypervisorName;
	/**
	 * Starts as an empty set in both constructors, and the catalog constructor replaces it with a
	 * copy of the volume's mounted host keys when there are any.
	 */
	private Set<String> hypervisorHostKeys;
	private List<Volume> volumes;
	/**
	 * Set by the catalog constructor; the URI-only constructor leaves it null until
	 * setProtectionMethod is called.
	 */
	private ProtectionMethod pm;
	private String mountPath;
	/**
	 * The hypervisor volume key.
	 */
	private String hypervisorVolumeKey;

	/**
	 * Filled only when a destination volume is given, that is, in the COPY case.
	 */
	private String hypervisorDestVolumeKey;

	private String destUri;

	/**
	 * Null until setTarget is called; getTargetHypervisorUri, setTargetHypervisorUri, getHost and
	 * isRenameNeeded all read it.
	 */
	private Target target;

	/**
	 * A null value means not mounted, as isMounted reports.
	 */
	private Mounted mounted;

	/**
	 * Leaves every field except the URI and the empty host-key set null, including the protection
	 * method and volumes.
	 */
	public Datastore(final String uri)
	{
		this.hypervisorHostKeys = new HashSet<String>();

		this.uri = uri;
	}

	public Datastore(final String href, final Catalog.HypervisorVolume catalogHypVol, final Catalog.Host catalogHost, final List<Catalog.Volume> catalogVolumes,
					 final Catalog.HypervisorVolume catalogDestHypVol)
	{
		// With no catalog object info, the URI is always the source volume's self link.
		this(null, href, catalogHypVol, catalogHost, catalogVolumes, catalogDestHypVol);
	}

	public Datastore(final CatalogObjectInfo uri, final String href, final Catalog.HypervisorVolume catalogHypVol, final Catalog.Host catalogHost,
					 final List<Catalog.Volume> catalogVolumes, final Catalog.HypervisorVolume catalogDestHypVol)
	{
		this(uri, href, catalogHypVol, catalogHost, catalogVolumes, catalogDestHypVol, null);
	}

	public Datastore(final CatalogObjectInfo uri, final String href, final Catalog.HypervisorVolume catalogHypVol, final Catalog.Host catalogHost,
					 final List<Catalog.Volume> catalogVolumes, final Catalog.HypervisorVolume catalogDestHypVol, final String destUri)
	{
		super();

		this.hypervisorHostKeys = new HashSet<String>();

		// A destination volume switches the datastore to COPY and makes that volume the source of
		// the storage details.
		Catalog.HypervisorVolume catalogHypVolStorage = null;
		if(catalogDestHypVol != null)
		{
			this.setProtectionMethod(ProtectionMethod.COPY);
			catalogHypVolStorage = catalogDestHypVol;
			this.setHypervisorDestVolumeKey(catalogDestHypVol.getId());

		}
		else
		{
			this.setProtectionMethod(ProtectionMethod.PRIMARY);
			catalogHypVolStorage = catalogHypVol;
		}

		// The self link, hypervisor link, key, name and unique id come from the source volume,
		// while copies, recovery point, mount id and backing info come from the chosen storage
		// volume.
		final Catalog.HypervisorVolume.Links links = catalogHypVol.getLinks();
		final Catalog.HypervisorVolume.Links storageLinks = catalogHypVolStorage.getLinks();
		// A temporary catalog object overrides the self link with its key URI, and in the same way
		// overrides the recovery point below.
		this.uri = ((uri != null) && uri.isTemporary()) ? uri.getKeyUri() : links.getSelf();
		this.setSourceUri(href);
		this.setCopiesUri(storageLinks.getCopies());
		this.setRecoveryPointUri( ((uri != null) && uri.isTemporary()) ? uri.getRecoveryPoint() : storageLinks.getRecoveryPoint() );
		this.setManagementServerUri(links.getHypervisor());
		this.setHypervisorVolumeKey(catalogHypVol.getId());
		this.setDestUri(destUri);
		this.setName(catalogHypVol.getName());
		this.setUniqueId(catalogHypVol.getUniqueId());
		this.setMountId(catalogHypVolStorage.getMountId());

		final Collection<String> mountedHyperHostKeys = catalogHypVol.getMountedHostKeys();
		if (mountedHyperHostKeys != null && !mountedHyperHostKeys.isEmpty())
		{
			// The collection is copied into a new set; a null or empty collection keeps the empty
			// set created earlier.
			this.setHypervisorHostKeys(new HashSet<String>(mountedHyperHostKeys));
		}
		final Collection<String> mountPoints = catalogHypVol.getMountPoints();
		if (mountPoints != null && !mountPoints.isEmpty())
		{
			// Only the first mount point the collection yields is kept.
			this.setMountPath(mountPoints.iterator().next());
		}

		// The type chosen here is given to every volume built below.
		Volume.Type volumeType = null;
		// Block backing is checked first, so a record with both backings is treated as LUN.
		if (catalogHypVolStorage.getBlockBackingInfo() != null)
		{
			final Catalog.HypervisorVolume.BlockBackingInfo blockBackingInfo = catalogHypVolStorage.getBlockBackingInfo();
			this.setDsType(Type.LUN);
			volumeType = Volume.Type.BLOCK;
			this.setVersion(blockBackingInfo.getVersion());
		}
		else if (catalogHypVolStorage.getFileBackingInfo() != null)
		{
			final Catalog.HypervisorVolume.FileBackingInfo fileBackingInfo = catalogHypVolStorage.getFileBackingInfo();
            // Any file backing type other than CIFS (case-insensitive) is treated as NFS; the type
            // string must not be null.
            if (fileBackingInfo.getType().equalsIgnoreCase("CIFS"))
            {
                volumeType = Volume.Type.CIFS;
            }
            else
            {
                volumeType = Volume.Type.NFS;
            }
			// The datastore type follows the file backing type: CIFS for CIFS backing, NFS
			// otherwise.
			this.setDsType(volumeType == Volume.Type.CIFS ? Type.CIFS : Type.NFS);
			// The raw backing type string is kept even when the datastore is CIFS.
			this.setNfsType(fileBackingInfo.getType());
			this.setNfsHost(fileBackingInfo.getHost());
			this.setNfsPath(fileBackingInfo.getPath());
		}
		else
		{
			// With neither backing the datastore is LUN with block volumes, and the version stays
			// null.
			this.setDsType(Type.LUN);
			volumeType = Volume.Type.BLOCK;
		}

		// The catalog volume list must not be null, since its size is read; the volumes keep its
		// order.
		final List<Volume> volumes = new ArrayList<Volume>(catalogVolumes.size());
		for (final Catalog.Volume catalogVolume : catalogVolumes)
		{
			volumes.add(new Volume(catalogVolume, volumeType));
		}
		this.setVolumes(volumes);

		// The hypervisor URI is set only when a catalog host is given, and Target later copies it.
		if (catalogHost != null)
		{
			this.setHypervisorUri(catalogHost.getLinks().getSelf());
		}
	}

	@Override
	public String getKey()
	{
		// Built from the URI and protection method, so a COPY datastore with URI "x" has key
		// "x:CBT".
		return getKey(this.uri, this.pm);
	}

	@Override
	public String getUri()
	{
		return uri;
	}

	public String getSourceUri()
	{
		return sourceUri;
	}

	public void setSourceUri(final String sourceUri)
	{
		this.sourceUri = sourceUri;
	}

	@Override
	public String getCopiesUri()
	{
		return copiesUri;
	}

	public void setCopiesUri(final String copiesUri)
	{
		this.copiesUri = copiesUri;
	}

	@Override
	public List<String> getCopyUris()
	{
		return this.copyUris;
	}

	@Override
	public void setCopyUris(List<String> copyUris)
	{
		this.copyUris = copyUris;
	}

	public Integer getOrder()
	{
		return order;
	}

	@Override
	public void setOrder(final Integer order)
	{
		this.order = order;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	@Override
	public String getManagementServerUri()
	{
		return managementServerUri;
	}

	public void setManagementServerUri(final String managementServerUri)
	{
		this.managementServerUri = managementServerUri;
	}

	public Type getDsType()
	{
		return type;
	}

	public void setDsType(final Type type)
	{
		this.type = type;
	}

	public String getUniqueId()
	{
		return uniqueId;
	}

	public void setUniqueId(final String uniqueId)
	{
		this.uniqueId = uniqueId;
	}

	public String getMountId()
	{
		return mountId;
	}

	public void setMountId(final String mountId)
	{
		this.mountId = mountId;
	}

	public String getNfsHost()
	{
		return nfsHost;
	}

	public void setNfsHost(final String nfsHost)
	{
		this.nfsHost = nfsHost;
	}

	public String getNfsPath()
	{
		return nfsPath;
	}

	public void setNfsPath(final String nfsPath)
	{
		this.nfsPath = nfsPath;
	}

	public String getNfsType()
	{
		return nfsType;
	}

	public void setNfsType(final String nfsType)
	{
		this.nfsType = nfsType;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(final String version)
	{
		this.version = version;
	}

	public boolean isNfs()
	{
		return type == Type.NFS;
	}

	public boolean isCifs()
	{
		return type == Type.CIFS;
	}

	public boolean isVmfs()
	{
		return type == Type.LUN;
	}

	public boolean isUseLatestRecoveryPoint()
	{
		return isUseLatest;
	}

	public void setUseLatestRecoveryPoint(final boolean isUseLatest)
	{
		this.isUseLatest = isUseLatest;
	}

	@Override
	public String getRecoveryPointUri()
	{
		return recoveryPointUri;
	}

	@Override
	public boolean isTemporaryRecoveryPoint()
	{
		// This source never reports a temporary recovery point or replica, and the
		// temporary-volume and URI lists below are new empty lists on each call, so adding to them
		// changes nothing here.
		return false;
	}

	@Override
	public boolean isTemporaryReplicaRp()
	{
		return false;
	}

	@Override
	public List<Volume> getTemporaryVolumes(final HypervisorJobContext vnajc, final JobsessionContext jc)
	{
		return new ArrayList<Volume>();
	}

	@Override
	public List<String> getTargetVmUris() {
		return new ArrayList<String>();
	}

	@Override
	public void setTargetVmUris(List<String> vmUris) {
		// n/a
	}

	@Override
	public List<CatalogObjectInfo> getDatastoreUris() {
		return new ArrayList<CatalogObjectInfo>();
	}

	@Override
	public List<CatalogObjectInfo> getVDiskUris() {
		return new ArrayList<CatalogObjectInfo>();
	}

	@Override
	public List<String> getNetworkUris()
	{
		return new ArrayList<String>();
	}

	@Override
	public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
		// n/a
	}

	@Override
	public ProtectionMethod getProtectionMethod()
	{
		return this.pm;
	}

	public void setProtectionMethod(final ProtectionMethod pm)
	{
		this.pm = pm;
	}

	public void setRecoveryPointUri(final String recoveryPointUri)
	{
		this.recoveryPointUri = recoveryPointUri;
	}

	public RecoveryPoint getRecoveryPoint(final HypervisorJobContext vnajc)
	{
		// Looks up the recovery point by the stored URI, which the constructor or
		// setRecoveryPointUri supplies.
		return vnajc.getRecoveryPoint(this.recoveryPointUri);
	}

	public String getHypervisorUri()
	{
		return hypervisorUri;
	}

	public void setHypervisorUri(final String hypervisorUri)
	{
		this.hypervisorUri = hypervisorUri;
	}

	public String getHypervisorName()
	{
		return hypervisorName;
	}

	public void setHypervisorName(final String hypervisorName)
	{
		this.hypervisorName = hypervisorName;
	}

	public Set<String> getHypervisorHostKeys()
	{
		return hypervisorHostKeys;
	}

	public void setHypervisorHostKeys(final Set<String> hypervisorHostKeys)
	{
		this.hypervisorHostKeys = hypervisorHostKeys;
	}

	public String getHypervisorVolumeKey()
	{
		return hypervisorVolumeKey;
	}

	public void setHypervisorVolumeKey(final String hypervisorVolumeKey)
	{
		this.hypervisorVolumeKey = hypervisorVolumeKey;
	}

	public String getHypervisorDestVolumeKey()
	{
		return hypervisorDestVolumeKey;
	}

	public void setHypervisorDestVolumeKey(final String hypervisorDestVolumeKey)
	{
		this.hypervisorDestVolumeKey = hypervisorDestVolumeKey;
	}

	public String getDestUri()
	{
		return destUri;
	}

	public void setDestUri(String destUri) {
		this.destUri = destUri;
	}

	@Override
	public List<Volume> getVolumes()
	{
		return volumes;
	}

	public void setVolumes(final List<Volume> volumes)
	{
		this.volumes = volumes;
	}

	@Override
	public Map<String, RecoveryPoint.Snapshot> getSnapshots(final HypervisorJobContext vnajc)
	{
		// The recovery point is looked up before the volume check; with null or empty volumes a
		// new empty map is returned rather than asking it.
		final RecoveryPoint rp = getRecoveryPoint(vnajc);
		final List<Volume> volumes = getVolumes();
		if (volumes != null && !volumes.isEmpty())
		{
			return rp.getSnapshotsByVolumes(volumes);
		}
		else
		{
			return new HashMap<String, RecoveryPoint.Snapshot>();
		}
	}

	@Override
	public Volume getVolumeById(final String storageId, final String storageType, final String volumeId)
	{
		// Linear search matching storage id, storage type and volume id, all ignoring case;
		// returns null if no volume matches, and the volume list must not be null.
		for (final Volume volume : getVolumes())
		{
			if (volume.getStorageId().equalsIgnoreCase(storageId) && volume.getStorageType().equalsIgnoreCase(storageType)
					&& volume.getStorageVolumeId().equalsIgnoreCase(volumeId))
			{
				return volume;
			}
		}
		return null;
	}

	@Override
	public String getTargetHypervisorUri(final boolean isProxy)
	{
		// Requires a target; the proxy flag chooses between its proxy and regular hypervisor URI.
		if (isProxy)
		{
			return this.getTarget().getProxyHypervisorUri();
		}
		else
		{
			return this.getTarget().getHypervisorUri();
		}
	}

	@Override
	public void setTargetHypervisorUri(final String uri, final boolean isProxy)
	{
		if (isProxy)
		{
			this.getTarget().setProxyHypervisorUri(uri);
		}
		else
		{
			this.getTarget().setHypervisorUri(uri);
		}
	}

	public Target getTarget()
	{
		return target;
	}

	public void setTarget(final Target target)
	{
		this.target = target;
	}

	public Mounted getMounted()
	{
		return mounted;
	}

	public void setMounted(final Mounted mounted)
	{
		this.mounted = mounted;
	}

	public boolean isRenameNeeded()
	{
		// True only when mounted and the target name differs from both the original and the
		// mounted name; for example original "ds1", mounted "ds1_m", target "ds2" gives true,
		// while target "ds1_m" gives false.
		return (mounted != null && !target.getName().equals(this.getName()) && !target.getName().equals(mounted.getName()));
	}

	public String getMountPath()
	{
		return mountPath;
	}

	public void setMountPath(String mountPath)
	{
		this.mountPath = mountPath;
	}

	@Override
	public List<HypervisorJobContext.Source> getSecondarySources(final HypervisorJobContext vjc)
	{
		return new ArrayList<HypervisorJobContext.Source>();
	}

	/**
	 * Add datastore key to dependency graph.
	 */
	@Override
	public void addDependency(final HypervisorJobContext vjc)
	{
		// A set removes repeated snapshot keys before they are handed to the context.
		final Set<String> dependencies = new HashSet<String>();
		for (final RecoveryPoint.Snapshot snapshot : getSnapshots(vjc).values())
		{
			dependencies.add(snapshot.getKey());
		}

		// The third argument is null when there is no source URI, and otherwise TRUE only when the
		// job does not continue on error.
		vjc.addDependency(getDependencyKey(), dependencies, this.sourceUri != null ? Boolean.valueOf(!vjc.isContinueOnError()) : null);
	}

	public String getDependencyKey()
	{
		// Uses the plain URI rather than getKey, so COPY and PRIMARY datastores with the same URI
		// share a dependency key.
		return this.getUri();
	}

	@Override
	public HypervisorJobContext.VolumeBacked.Type getType()
	{
		// Returns null when no target is set, even though the datastore type is known.
		if (this.isVmfs() && this.getTarget() != null)
		{
			return HypervisorJobContext.VolumeBacked.Type.LUN;
		}
		else if (this.isNfs() && this.getTarget() != null)
		{
			return HypervisorJobContext.VolumeBacked.Type.NFS;
		}
		else if (this.isCifs() && this.getTarget() != null)
		{
			return HypervisorJobContext.VolumeBacked.Type.CIFS;
		}
		return null;
	}

	@Override
	public Host getHost(final HypervisorJobContext vnajc, final boolean isProxy)
	{
		if (isProxy)
		{
			// The proxy flag selects which target hypervisor URI is resolved to a host.
			return vnajc.getEsxHost(this.getTarget().getProxyHypervisorUri());
		}
		else
		{
			return vnajc.getEsxHost(this.getTarget().getHypervisorUri());
		}
	}

	/**
	 * Describes where the datastore is recovered to: its name, a unique id for LUN datastores, the
	 * hypervisor URIs and a map of volume keys.
	 */
	public static class Target
	{
		private String name;
		private String nfsName;
		private Map<String, String> vmRrpHypervisorVolumeKey;
		private String uniqueId;
		private String hypervisorUri;
		private String proxyHypervisorUri;

		public Target()
		{
			super();
		}

		public Target(final Datastore ds, final PolicySpec.Subpolicy.Destination.DestinationDatastore destDS,
					  final Map<String, Catalog.HypervisorVolume> catalogRrpDsMap)
		{
			// A destination datastore supplies both the name and the NFS name; otherwise only the
			// name is taken from the source datastore and the NFS name stays null.
			if (destDS != null) {
				this.setName(destDS.getName());
				this.setNfsName(destDS.getName());
			} else {
				this.setName(ds.getName());
			}
			
		// Maps each key of the catalog map to its volume id; a null map leaves the key map null
		// until addVmRrpHypervisorVolumeKey creates it.
		if (catalogRrpDsMap != null)
		{
			this.vmRrpHypervisorVolumeKey = new HashMap<String, String>();
			for (final Map.Entry<String, Catalog.HypervisorVolume> catalogRrpDS : catalogRrpDsMap.entrySet())
			{
				
					this.vmRrpHypervisorVolumeKey.put(catalogRrpDS.getKey(), catalogRrpDS.getValue().getId());
				}
			}
			// The unique id is copied only for LUN datastores.
			if (ds.isVmfs())
			{
				this.setUniqueId(ds.getUniqueId());
			}
			// Only the regular hypervisor URI is copied; the proxy URI stays null until
			// setProxyHypervisorUri is called.
			this.setHypervisorUri(ds.getHypervisorUri());
		}

		public String getName()
		{
			return name;
		}

		public void setName(final String name)
		{
			this.name = name;
		}

		public String getNfsName()
		{
			return nfsName;
		}

		public void setNfsName(final String nfsName)
		{
			this.nfsName = nfsName;
		}

		public Map<String, String> getVmRrpHypervisorVolumeKey()
		{
			return vmRrpHypervisorVolumeKey;
		}

		public void addVmRrpHypervisorVolumeKey(final String hypervisorVolumeKey)
		{
			// Stores the key under the entry that getRrpVolume falls back to when a VM has no
			// entry of its own.
			addVmRrpHypervisorVolumeKey("", hypervisorVolumeKey);
		}

		public void addVmRrpHypervisorVolumeKey(final String vm, final String hypervisorVolumeKey)
		{
			if (vmRrpHypervisorVolumeKey == null)
			{
				vmRrpHypervisorVolumeKey = new HashMap<String, String>();
			}
			// A second call for the same VM replaces its earlier key.
			vmRrpHypervisorVolumeKey.put(vm, hypervisorVolumeKey);
		}

		public void setVmRrpHypervisorVolumeKey(final Map<String, String> vmRrpHypervisorVolumeKey)
		{
			this.vmRrpHypervisorVolumeKey = vmRrpHypervisorVolumeKey;
		}

		public String getUniqueId() {
			return uniqueId;
		}

		public void setUniqueId(final String uniqueId) {
			this.uniqueId = uniqueId;
		}

		public HypervisorVolume getRrpVolume(final HypervisorContext hc, final String vmUri)
		{
			// Tries the VM's own entry first, then the fallback entry; if both are missing a null
			// key is passed to the lookup.
			String hypervisorVolumeKey = getVmRrpHypervisorVolumeKey().get(vmUri);
			if(null == hypervisorVolumeKey)
			{
				hypervisorVolumeKey = getVmRrpHypervisorVolumeKey().get("");
			}
			return hc.getVolume(hypervisorVolumeKey);
		}

		public Hypervisor getHypervisor(final HypervisorJobContext hjc)
		{
			// The job context's flag picks the proxy URI over the regular one; getMangementServer
			// uses the same choice.
			if (hjc.isLDIV())
			{
				return hjc.getEsxHost(proxyHypervisorUri);
			}
			else
			{
				return hjc.getEsxHost(hypervisorUri);
			}
		}

		public String getHypervisorUri()
		{
			return hypervisorUri;
		}

		public void setHypervisorUri(final String esxHostUri)
		{
			this.hypervisorUri = esxHostUri;
		}

		public String getProxyHypervisorUri()
		{
			return proxyHypervisorUri;
		}

		public void setProxyHypervisorUri(String proxyHypervisorUri)
		{
			this.proxyHypervisorUri = proxyHypervisorUri;
		}

		public ManagementServer getMangementServer(final HypervisorJobContext hjc)
		{
			return getHypervisor(hjc).getVCenter(hjc);
		}
	}

	/**
	 * Records the mounted copy of the datastore: its name, volume key, primary hypervisor and the
	 * set of hypervisors it is mounted on.
	 */
	public static class Mounted
	{
		private String name;
		private String hypervisorVolumeKey;
		private String primaryHypervisorUri;
		private Set<String> hypervisorUris;

		public Mounted()
		{
			super();
			// Starts with an empty set, so addHypervisor and isHypervisorMounted work before any
			// setter is called.
			this.hypervisorUris = new HashSet<String>();
		}

		public String getName()
		{
			return name;
		}

		public void setName(final String name)
		{
			this.name = name;
		}

		public Hypervisor getHypervisor(final HypervisorJobContext vnajc)
		{
			// Resolves only the primary hypervisor, not the others in the set.
			return vnajc.getEsxHost(primaryHypervisorUri);
		}

		public void setHypervisor(final Hypervisor hypervisor)
		{
			// Sets the primary and also adds it to the set, so isHypervisorMounted is then true
			// for it.
			this.primaryHypervisorUri = hypervisor.getUri();
			addHypervisor(hypervisor);
		}

		public void addHypervisor(final Hypervisor hypervisor)
		{
			this.hypervisorUris.add(hypervisor.getUri());
		}

		public boolean isHypervisorMounted(final Hypervisor hypervisor)
		{
			return this.hypervisorUris.contains(hypervisor.getUri());
		}

		public String getPrimaryHypervisorUri()
		{
			return primaryHypervisorUri;
		}

		public void setPrimaryHypervisorUri(final String primaryHypervisorUri)
		{
			this.primaryHypervisorUri = primaryHypervisorUri;
		}

		public Set<String> getHypervisorUris()
		{
			return hypervisorUris;
		}

		public void setHypervisorUris(final Set<String> hypervisorHosts)
		{
			this.hypervisorUris = hypervisorHosts;
		}

		public String getHypervisorVolumeKey()
		{
			return hypervisorVolumeKey;
		}

		/**
		 * Sets the key of the hypervisor volume backing the mounted datastore.
		 *
		 * @param hypervisorVolumeKey
		 */
		public void setHypervisorVolumeKey(final String hypervisorVolumeKey)
		{
			this.hypervisorVolumeKey = hypervisorVolumeKey;
		}

		/**
		 * Looks up the hypervisor volume backing the mounted datastore by its key.
		 *
		 * @param hc
		 */
		public HypervisorVolume getHypervisorVolume(final HypervisorContext hc)
		{
			return hc.getVolume(hypervisorVolumeKey);
		}
	}

	@Override
	public void remove(final JobsessionContext jc, final HypervisorJobContext vnajc) {
		// Removal is handed to the job context, which receives this datastore itself.
		vnajc.removeDatastore(this);
	}

	@Override
	public boolean isMounted() {
		return this.mounted != null;
	}

	@Override
	public boolean isComplete(final HypervisorJobContext hjc) {
		// Always false for a datastore.
		return false;
	}

	@Override
	public void setTargetProxyVmUris(List<String> proxyVmUris) {
		// n/a
	}
}
