/*
 * Converts RecoveryPoint domain objects to and from records that Jackson can serialize, with
 * nested ContextSnapshot, Target and Mounted classes that mirror Snapshot, Snapshot.Target and
 * Snapshot.Mounted. Each fromObject copies fields off the domain object and hands nested objects,
 * lists and maps to ContextUtil along with the context class to build. Each toObject builds a
 * fresh domain object and turns the nested parts back through ContextUtil.getObject, getObjectList
 * or getObjectMap. Some fields are never written by fromObject and are read by toObject only as
 * fallbacks when the newer field is null, so older serialized records still load. Every class
 * ignores unknown JSON properties.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot.Type;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextRecoveryPoint implements ContextObject<RecoveryPoint> {

    @JsonProperty
    private String uri;
    
    @JsonProperty
    private String uuid;
    
    @JsonProperty
    private List<ContextSnapshot> snapshots;
    
    @JsonProperty
    private boolean isTemporary;
    
    @JsonProperty
    private Long protectionTime;

    @Override
    public void fromObject(RecoveryPoint recoveryPoint) {

        // Copying uri before uuid matters, because the uuid fallback below is derived from it.
        uri = recoveryPoint.getUri();
        uuid = recoveryPoint.getUuid();
        // When the domain object has no uuid, the id taken from the URI is stored instead, so
        // ContextRecoveryPointRepository.getRecoveryPoint can still match this point by id after a
        // round trip.
        if (uuid == null) {
            uuid = RecoveryPoint.getRecoveryPointIdFromUri(uri);
        }
        snapshots = ContextUtil.getContextList(recoveryPoint.getSnapshots(), ContextSnapshot.class);
        isTemporary = recoveryPoint.isTemporary();
        protectionTime = recoveryPoint.getProtectionTime();
    }

    @Override
    public RecoveryPoint toObject() {

        // The constructor takes only the URI, and the uuid is then set explicitly, so an id
        // derived in fromObject is kept rather than recomputed.
        RecoveryPoint recoveryPoint = new RecoveryPoint(uri);
        recoveryPoint.setUuid(uuid);
        recoveryPoint.setSnapshots(ContextUtil.getObjectList(snapshots));
        recoveryPoint.setTemporary(isTemporary);
        recoveryPoint.setProtectionTime(protectionTime);
        return recoveryPoint;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContextSnapshot implements ContextObject<Snapshot> {

        /**
         * fromObject never sets this field, so only records written before key existed carry it;
         * toObject reads it only when key is null.
         */
        @JsonProperty
        private String uri;   // Deprecated, left for compatibility
        
        @JsonProperty
        private String key;   // Used instead of uri
        
        @JsonProperty
        private String time;
        
        @JsonProperty
        private Type type;
        
        @JsonProperty
        private String volume;
        
        @JsonProperty
        private String volumeId;
        
        @JsonProperty
        private String volumePk;
        
        /**
         * Never filled by fromObject; toObject reads it only as the fallback for a null storageId.
         */
        @JsonProperty
        private String netappId;  // Deprecated, left for compatibility
        
        /**
         * Never filled by fromObject; toObject reads it only as the fallback for a null
         * storageServerId.
         */
        @JsonProperty
        private String vserver;  // Deprecated, left for compatibility
        
        @JsonProperty
        private String storageType;
        
        @JsonProperty
        private String storageVolumeType;     // Type of volume on storage (NFS volume, iSCSI LUN)
        
        @JsonProperty
        private String storageId;
        
        @JsonProperty
        private String storageServerId;
        
        @JsonProperty
        private Target target;
        
        /**
         * The empty-list initializer applies only when a deserialized record has no
         * possibleTargets property; fromObject replaces it with whatever
         * ContextUtil.getContextList returns.
         */
        @JsonProperty
        private List<Target> possibleTargets = new ArrayList<>();
        
        @JsonProperty
        private Mounted mounted;

        /**
         * Like possibleTargets, the empty map applies only to records without this property, and
         * fromObject overwrites it.
         */
        @JsonProperty
        private Map<String,Set<String>> depFilePaths = new HashMap<>();        // A map of vm disk paths and the dependent file paths of these disk


        @Override
        public void fromObject(Snapshot snapshot) {

            // Only key is written here, and uri keeps its default, so records produced by this
            // method are always read back through key.
            key = snapshot.getKey();
            time = snapshot.getTime();
            type = snapshot.getType();
            volume = snapshot.getVolumeName();
            volumeId = snapshot.getVolumeId();
            volumePk = snapshot.getVolumePk();
            storageType = snapshot.getStorageType();
            storageVolumeType = snapshot.getStorageVolumeType();
            storageId = snapshot.getStorageId();
            storageServerId = snapshot.getStorageServerId();
            target = ContextUtil.getContextObject(snapshot.getTarget(), Target.class);
            possibleTargets = ContextUtil.getContextList(snapshot.getPossibleTargets(), Target.class);
            mounted = ContextUtil.getContextObject(snapshot.getMounted(), Mounted.class);
            // The map goes through Util.removeDots here and Util.addDots in toObject; the two
            // calls must stay paired so the map read back matches the one written.
            this.depFilePaths = Util.removeDots(snapshot.getDepFilePaths());
        }

        @Override
        public Snapshot toObject() {

            // The newer key wins, and uri is used only for older records: a record holding only
            // uri "a" and key null yields new Snapshot("a").
            Snapshot snapshot = new Snapshot(key != null ? key : uri);
            snapshot.setTime(time);
            snapshot.setType(type);
            snapshot.setVolumeName(volume);
            snapshot.setVolumeId(volumeId);
            snapshot.setVolumePk(volumePk);
            snapshot.setStorageType(storageType);
            snapshot.setStorageVolumeType(storageVolumeType);
            // storageId wins when present, and netappId is read only from older records that lack
            // storageId.
            snapshot.setStorageId(storageId != null ? storageId : netappId);
            // Same rule as storageId: vserver is used only when storageServerId is null.
            snapshot.setStorageServerId(storageServerId != null ? storageServerId : vserver);
            snapshot.setTarget(ContextUtil.getObject(target));
            snapshot.setPossibleTargets(ContextUtil.getObjectList(possibleTargets));
            snapshot.setMounted(ContextUtil.getObject(mounted));
            snapshot.setDepFilePaths(Util.addDots(depFilePaths));
            
            return snapshot;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Target implements ContextObject<Snapshot.Target> {
            
            @JsonProperty
            private String name;
            
            @JsonProperty
            private String versionId;
            
            @JsonProperty
            private String volume;
            
            @JsonProperty
            private String volumeId;
            
            /**
             * Never set by fromObject; read in toObject only when storageId is null.
             */
            @JsonProperty
            private String netappId;
            
            /**
             * Never set by fromObject; read in toObject only when storageServerId is null.
             */
            @JsonProperty
            private String vserver;
            
            @JsonProperty
            private String storageType;
            
            @JsonProperty
            private String storageVolumeType;     // Type of volume on storage (NFS volume, iSCSI LUN)
            
            @JsonProperty
            private String storageId;
            
            @JsonProperty
            private String storageServerId;
            
            @JsonProperty
            private String storageKey;    // Storage key of volume being restored
            
            @JsonProperty
            private String storageServerKey; // Key of storage server where restore is happening
            
            @JsonProperty
            private String storageVolumeKey; // Key of storage volume of restore target
            
            @JsonProperty
            private String storageSnapshotKey; // Storage key of restored snapshot
            
            @JsonProperty
            private Snapshot.Target.CopyType copyType;
            
            @JsonProperty
            private boolean isTemporary;
            
            @JsonProperty
            private String cloudPartnerId;
            
            @JsonProperty
            private String cloudPartnerType;
            
            @JsonProperty
            private String cloudProviderId;
            
            /**
             * Like isTemporary, a primitive boolean, so a record missing the property reads back
             * as false.
             */
            @JsonProperty
            private boolean isConnectStorage;
            
            @JsonProperty
            private String siteUrl;
            
            @JsonProperty
            private String targetStorageServerId;
            
            @JsonProperty
            private String targetStorageServerKey;
            

            @Override
            public void fromObject(Snapshot.Target target) {

                name = target.getName();
                versionId = target.getVersionId();
                volume = target.getVolumeName();
                volumeId = target.getVolumeId();
                storageType = target.getStorageType();
                storageVolumeType = target.getStorageVolumeType();
                storageId = target.getStorageId();
                storageServerId = target.getStorageServerId();
                storageKey = target.getStorageKey();
                storageServerKey = target.getStorageServerKey();
                storageVolumeKey = target.getStorageVolumeKey();
                storageSnapshotKey = target.getStorageSnapshotKey();
                copyType = target.getCopyType();
                isTemporary = target.isTemporary();
                cloudPartnerId = target.getCloudPartnerId();
                cloudPartnerType = target.getCloudPartnerType();
                cloudProviderId = target.getCloudProviderId();
                isConnectStorage = target.isConnectStorage();
                siteUrl = target.getSiteUrl();
                targetStorageServerId = target.getTargetStorageServerId();
                targetStorageServerKey = target.getTargetStorageServerKey();
            }

            @Override
            public Snapshot.Target toObject() {

                Snapshot.Target target = new Snapshot.Target();
                target.setName(name);
                target.setVersionId(versionId);
                target.setVolumeName(volume);
                // A record without volumeId reuses the volume name: volume "vol1" with volumeId
                // null gives the target volume name "vol1" and volume id "vol1".
                target.setVolumeId(volumeId != null ? volumeId : volume);
                target.setStorageType(storageType);
                target.setStorageVolumeType(storageVolumeType);
                target.setStorageId(storageId != null ? storageId : netappId);
                target.setStorageServerId(storageServerId != null ? storageServerId : vserver);
                target.setStorageKey(storageKey);
                target.setStorageServerKey(storageServerKey);
                target.setStorageVolumeKey(storageVolumeKey);
                target.setStorageSnapshotKey(storageSnapshotKey);
                target.setCopyType(copyType);
                target.setTemporary(isTemporary);
                target.setCloudPartnerId(cloudPartnerId);
                target.setCloudPartnerType(cloudPartnerType);
                target.setCloudProviderId(cloudProviderId);
                target.setConnectStorage(isConnectStorage);
                target.setSiteUrl(siteUrl);
                target.setTargetStorageServerId(targetStorageServerId);
                target.setTargetStorageServerKey(targetStorageServerKey);
                return target;
            }
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Mounted implements ContextObject<Snapshot.Mounted> {
            
            @JsonProperty
            private String volumeClone;
            
            @JsonProperty
            private String volumeCloneId;
            
            @JsonProperty
            private String volumeCloneKey;          // Volume storage key
            
            @JsonProperty
            private Map<String,String> lunIdDiskKey = new HashMap<>();  // Mapping of LUN ID to disk storage key
            
            @JsonProperty
            private Map<String,ContextIscsiTarget> privateIscsiTargets = new HashMap<>();
            
            /**
             * fromObject never sets it, and toObject uses it only when no share path was set.
             */
            @JsonProperty
            private String nfsPath;       // Deprecated, left here for compatibility
            
            @JsonProperty
            private String sharePath;
            
            @JsonProperty
            private String storageVolumeType;
            
            /**
             * A primitive, so a record with no isSplit property gives false.
             */
            @JsonProperty
            private boolean isSplit;

            @Override
            public void fromObject(Snapshot.Mounted mounted) {
                volumeClone = mounted.getVolumeClone();
                volumeCloneId = mounted.getVolumeCloneId();
                volumeCloneKey = mounted.getVolumeCloneKey();
                // The LUN map goes through Util.removeDots here and Util.addDots in toObject, the
                // same pairing used for depFilePaths.
                lunIdDiskKey = Util.removeDots(mounted.getLunIdDiskKeys());
                // Each iSCSI target value is converted to a ContextIscsiTarget, and
                // ContextUtil.getObjectMap turns them back in toObject.
                privateIscsiTargets = ContextUtil.getContextMap(mounted.getPrivateIscsiTargets(), ContextIscsiTarget.class);
                sharePath = mounted.getSharePath();
                storageVolumeType = mounted.getStorageVolumeType();
                isSplit = mounted.isSplit();
            }

            @Override
            public Snapshot.Mounted toObject() {

                Snapshot.Mounted mounted = new Snapshot.Mounted();
                mounted.setVolumeClone(volumeClone);
                // A missing clone id falls back to the clone name, the same rule Target applies to
                // volumeId.
                mounted.setVolumeCloneId(volumeCloneId != null ? volumeCloneId : volumeClone);
                mounted.setVolumeCloneKey(volumeCloneKey);
                mounted.setLunIdDiskKeys(Util.addDots(lunIdDiskKey));
                mounted.setPrivateIscsiTargets(ContextUtil.getObjectMap(privateIscsiTargets));
                mounted.setSharePath(sharePath);
                mounted.setStorageVolumeType(storageVolumeType);
                mounted.setSplit(isSplit);
                
                // compatibility
                if (mounted.getSharePath() == null && nfsPath != null) {
                    // This check runs after setSharePath, so a non-null sharePath always wins and
                    // nfsPath from an older record is copied only when no share path was set.
                    mounted.setSharePath(nfsPath);
                }
                return mounted;
            }
        }
    }
}
