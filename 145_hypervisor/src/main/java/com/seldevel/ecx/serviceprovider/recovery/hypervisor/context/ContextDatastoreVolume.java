/*
 * Carries a Datastore, with its Target and Mounted parts, across the job context in a form Jackson
 * can serialize. fromObject copies domain values in, converting the volume list, target and
 * mounted parts through ContextUtil into ContextVolume, Target and Mounted, and toObject reverses
 * each step into a new Datastore. Several stored names differ from the domain ones: type holds the
 * datastore type, isUseLatest the latest-recovery-point flag, and esxHostUri and esxHostName the
 * hypervisor uri and name. toObject also reads an older layout that kept volumes as parallel name,
 * id and type lists.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Datastore;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ContextDatastoreVolume implements ContextObject<Datastore> {

	/**
	 * Context form of Datastore.Target; its volume key map goes through Util.removeDots when
	 * stored and Util.addDots when restored, and the two calls must stay paired.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Target implements ContextObject<Datastore.Target> {

		@JsonProperty
		private String name;
		
		@JsonProperty
		private String nfsName;
		
		@JsonProperty
		private Map<String,String> vmRrpHypervisorVolumeKey;

		///////////////////////////////////////////////////////////////////////////
		
		@JsonProperty
        private String uniqueId;
        
		@JsonProperty
        private String hypervisorUri;
        
		@JsonProperty
        private String proxyHypervisorUri;

        ////////////////////////////////////////////////////////////////////////////
		
		public Target() {
		}

		@Override
		public void fromObject(Datastore.Target object) {
			
			this.name = object.getName();
			this.nfsName = object.getNfsName();
			this.uniqueId = object.getUniqueId();
			this.hypervisorUri = object.getHypervisorUri();
			this.proxyHypervisorUri = object.getProxyHypervisorUri();
			if ( object.getVmRrpHypervisorVolumeKey() != null ) {
				// Only a non-null map is passed to removeDots, so a missing map stays null in the
				// context and again after toObject.
				this.vmRrpHypervisorVolumeKey = Util.removeDots(object.getVmRrpHypervisorVolumeKey());
			}
		}

		@Override
		public Datastore.Target toObject() {
			
			Datastore.Target o = new Datastore.Target();
			o.setName(this.name);
			o.setNfsName(this.nfsName);
			o.setUniqueId(uniqueId);
			o.setHypervisorUri(hypervisorUri);
			o.setProxyHypervisorUri(proxyHypervisorUri);
			if (this.vmRrpHypervisorVolumeKey != null) {
				o.setVmRrpHypervisorVolumeKey(Util.addDots(vmRrpHypervisorVolumeKey));
			}
			return o;
		}
	}
	
	/**
	 * Context form of Datastore.Mounted; every field is copied straight across in both directions.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Mounted implements ContextObject<Datastore.Mounted> {

		@JsonProperty
		private String name;
		
		@JsonProperty
		private String hypervisorVolumeKey;
		
		@JsonProperty
		private String primaryHypervisorUri;
		
		@JsonProperty
		private Set<String> hypervisorUris;
		
		///////////////////////////////////////////////////////////////////////////
		
		public Mounted() {
		}

		@Override
		public void fromObject(Datastore.Mounted object) {
			
			this.name = object.getName();
			this.hypervisorVolumeKey = object.getHypervisorVolumeKey();
			this.primaryHypervisorUri = object.getPrimaryHypervisorUri();
			this.hypervisorUris = object.getHypervisorUris();
		}

		@Override
		public Datastore.Mounted toObject() {
			
			Datastore.Mounted o = new Datastore.Mounted();
			o.setName(name);
			o.setHypervisorVolumeKey(hypervisorVolumeKey);
			o.setPrimaryHypervisorUri(primaryHypervisorUri);
			o.setHypervisorUris(hypervisorUris);
			return o;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	@JsonProperty
	private String uri;
	
	@JsonProperty
	private String sourceUri;
	
	@JsonProperty
	private String copiesUri;
	
	@JsonProperty
	private List<String> copyUris;
	
	@JsonProperty
	private Integer order;
	
	@JsonProperty
	private String name;
	
	@JsonProperty
	private String managementServerUri;
	
	@JsonProperty
	private Datastore.Type type;
	
	@JsonProperty
	private String uniqueId;
	
	@JsonProperty
	private String mountId;

	@JsonProperty
	private String nfsHost;
	
	@JsonProperty
	private String nfsPath;
	
	@JsonProperty
	private String nfsType;

	@JsonProperty
	private String version;
	
	/**
	 * A primitive, so a context without this property restores as false.
	 */
	@JsonProperty
	private boolean isUseLatest;
	
	@JsonProperty
	private String recoveryPointUri;
	
	//////////////////////////////////////////////////////////////

	@JsonProperty
	private String esxHostUri;

	@JsonProperty
	private String esxHostName;

	/**
	 * The three parallel lists are never filled by fromObject; they hold values only when read
	 * from an older stored context, and toObject uses them just when the volumes list is missing
	 * or empty.
	 */
	@JsonProperty
	private List<String> volumeNames;

	@JsonProperty
	private List<String> volumeIds;

	@JsonProperty
	private List<String> volumeTypes;
	
	@JsonProperty
	private List<ContextVolume> volumes;

	@JsonProperty
	private HypervisorJobContext.Source.ProtectionMethod pm;
	
	///////////////////////////////////////////////////////////////////////////
	
	@JsonProperty
	private String mountPath;

	@JsonProperty
	private String hypervisorVolumeKey;

	@JsonProperty
	private String hypervisorDestVolumeKey;

	@JsonProperty
	private Set<String> hypervisorHostKeys;

	@JsonProperty
	private String destUri;
	
	@JsonProperty
	private Target target;
	
	@JsonProperty
	private Mounted mounted;

	///////////////////////////////////////////////////////////////////////////
	
	public ContextDatastoreVolume() {
	}

	@Override
	public void fromObject(final Datastore object) {
		
		this.uri = object.getUri();
		this.sourceUri = object.getSourceUri();
		this.copiesUri = object.getCopiesUri();
		this.copyUris = object.getCopyUris();
		this.order = object.getOrder();
		this.name = object.getName();
		this.managementServerUri = object.getManagementServerUri();
		this.type = object.getDsType();
		this.uniqueId = object.getUniqueId();
		this.mountId = object.getMountId();
		this.nfsHost = object.getNfsHost();
		this.nfsPath = object.getNfsPath();
		this.nfsType = object.getNfsType();
		this.version = object.getVersion();
		this.isUseLatest = object.isUseLatestRecoveryPoint();
		this.recoveryPointUri = object.getRecoveryPointUri();
		this.esxHostUri = object.getHypervisorUri();
		this.esxHostName = object.getHypervisorName();
		// Only the volumes list is filled here, so a context produced by fromObject never uses the
		// parallel lists.
		this.volumes = ContextUtil.getContextList(object.getVolumes(), ContextVolume.class);
		this.pm = object.getProtectionMethod();
		this.mountPath = object.getMountPath();
		this.hypervisorVolumeKey = object.getHypervisorVolumeKey();
		this.hypervisorDestVolumeKey = object.getHypervisorDestVolumeKey();
		this.hypervisorHostKeys = object.getHypervisorHostKeys();
		this.destUri = object.getDestUri();
		this.target = ContextUtil.getContextObject(object.getTarget(), Target.class);
		this.mounted = ContextUtil.getContextObject(object.getMounted(), Mounted.class);
	}

	@Override
	public Datastore toObject() {
		
		Datastore o = new Datastore(uri);
		o.setSourceUri(sourceUri);
		o.setCopiesUri(copiesUri);
		o.setCopyUris(copyUris);
		o.setOrder(order);
		o.setName(name);
		o.setManagementServerUri(managementServerUri);
		o.setDsType(type);
		o.setUniqueId(uniqueId);
		o.setMountId(mountId);
		o.setNfsHost(nfsHost);
		o.setNfsPath(nfsPath);
		o.setNfsType(nfsType);
		o.setVersion(version);
		o.setUseLatestRecoveryPoint(isUseLatest);
		o.setRecoveryPointUri(recoveryPointUri);
		o.setHypervisorUri(esxHostUri);
		o.setHypervisorName(esxHostName);
		o.setProtectionMethod(pm);
		o.setMountPath(mountPath);
		o.setHypervisorVolumeKey(hypervisorVolumeKey);
		o.setHypervisorDestVolumeKey(hypervisorDestVolumeKey);
		o.setHypervisorHostKeys(hypervisorHostKeys);
		o.setDestUri(destUri);
		o.setTarget(ContextUtil.getObject(target));
		o.setMounted(ContextUtil.getObject(mounted));

		// The newer list wins whenever it has entries; the parallel lists are read only when it is
		// null or empty and volumeNames is set.
		List<Volume> list = ContextUtil.getObjectList(volumes);
		// older contexts store volumes as parallel name/id/type lists
		if ( (list == null || list.isEmpty()) && (volumeNames != null) ) {
			
			// An empty list from ContextUtil is kept and appended to; only a null one is replaced.
			if (list == null) {
				list = new ArrayList<Volume>();
			}
			// volumeNames drives the loop, so ids or types beyond its length are ignored and
			// missing ones become null; for example, names [a, b], ids [x] and no types give
			// volumes (a, id x) and (b, no id), both with a null type.
			for (int i=0;i<volumeNames.size();i++) {
				
				String name = volumeNames.get(i);
				String storageVolumeId = (volumeIds!=null && volumeIds.size()>i) ? volumeIds.get(i) : null;
				String storageType = (volumeTypes!=null && volumeTypes.size()>i) ? volumeTypes.get(i) : null;
				// The legacy lists hold only the name, storage type and storage volume id, so the
				// other constructor arguments are null.
				Volume volume = new Volume(name, null, storageType, null, null, null, storageVolumeId, null);
				list.add(volume);
			}
		}
		// The list stays null when the context has neither a volumes list nor volumeNames.
		o.setVolumes(list);

		return o;
	}

	/**
	 * Exposes the uri and protection method without building a Datastore through toObject.
	 */
	public String getUri() {
		return uri;
	}

	public HypervisorJobContext.Source.ProtectionMethod getProtectionMethod() {
		return pm;
	}
}
