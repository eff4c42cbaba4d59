/*
 * Represents one storage consistency group reached through a sessioned plugin, and turns each
 * group operation (volume membership, snapshots, condensing, replication, deletion) into a plugin
 * request against the owning server. Plugin connection failures are generally rethrown as
 * StorageConnectionException, and other failures as the exception that matches the operation. The
 * cached PluginConsistencyGroup is replaced by the results of volume add and remove calls, so
 * later reads see the plugin's latest answer. Asynchronous snapshots need a fixed order:
 * prepareAsyncSnapshot stores the options, startAsyncSnapshot issues the request, and only then
 * can getAsyncSnapshot or destroyAsyncSnapshot succeed. Replication pairs this group with a
 * same-named group on each target server, and builds target-side objects that remember their
 * source server and group.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDestroySnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetSnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.condense.SnapshotCondenser;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginRemoteArray;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginAddReplicationScheduleToConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginAddVolumeToConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginGetSnapshotReplicationProgressRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRemoveVolumesFromConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginTakeSnapshotOfConsistencyGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.validator.PluginVolumeValidator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.PluginNameTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.RestPluginIdTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util.Booleans;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestPluginStorageConsistencyGroup extends StorageObjectImpl
        implements StorageConsistencyGroup {
    private static final Logger logger = LoggerFactory.getLogger(RestPluginStorageConsistencyGroup.class);

    private final RestPluginStorageServer server;
    /**
     * Not final: addVolume and removeVolumes replace it with the group the plugin returns, and
     * createReplication appends to its target list. Every getter and request that reads it
     * therefore sees the most recent state.
     */
    private PluginConsistencyGroup cg;
    private final SessionedPlugin plugin;
    private final SnapshotCondenser condenser;
    /**
     * The source server and group are set only by the six-argument constructor and stay null
     * otherwise. getReplications reads them when this group is a replication target, to rebuild
     * the source side of the pair.
     */
    private RestPluginStorageServer srcServer;
    private PluginConsistencyGroup srcCg;
    /**
     * Stays null until prepareAsyncSnapshot runs. Each later prepare replaces it, dropping any
     * earlier pending or started snapshot. The start, get and destroy methods all fail with their
     * own exception while it is null.
     */
    private RestPluginAsyncConsistencyGroupSnapshot asyncSnapshot;


    public RestPluginStorageConsistencyGroup(
            final RestPluginStorageServer server,
            final PluginConsistencyGroup cg,
            final SessionedPlugin plugin,
            final SnapshotCondenser condenser) {
        // The object key joins the server key and the group's primary key with a colon, so server
        // key "s1" and primary key "cg7" give "s1:cg7". getParentKey returns the part before the
        // colon. The last argument is a fixed literal type tag.
        super(
                server.getKey() + ":" + cg.getPrimaryKey(),
                cg.getPrimaryKey(),
                cg.getName(),
                "nimblestorage"
        );

        // server and cg were already dereferenced in the super call, so a null for either fails
        // there with a NullPointerException. These checks therefore add protection only for plugin
        // and condenser.
        this.server = Objects.requireNonNull(server);
        this.cg = Objects.requireNonNull(cg);
        this.plugin = Objects.requireNonNull(plugin);
        this.condenser = Objects.requireNonNull(condenser);
    }

    /**
     * Builds the target side of a replication pair. server and cg are the target array and its
     * group, and srcServer and srcCg are the array and group that replicate into it. The source
     * arguments are stored without null checks.
     */
    public RestPluginStorageConsistencyGroup(
            final RestPluginStorageServer srcServer,
            final PluginConsistencyGroup srcCg,
            final RestPluginStorageServer server,
            final PluginConsistencyGroup cg,
            final SessionedPlugin plugin,
            final SnapshotCondenser condenser) {
        super(
                server.getKey() + ":" + cg.getPrimaryKey(),
                cg.getPrimaryKey(),
                cg.getName(),
                "nimblestorage"
        );

        this.server = Objects.requireNonNull(server);
        this.cg = Objects.requireNonNull(cg);
        this.srcServer = srcServer;
        this.srcCg = srcCg;
        this.plugin = Objects.requireNonNull(plugin);
        this.condenser = Objects.requireNonNull(condenser);
    }


    public PluginConsistencyGroup getConsistencyGroup() {
        return cg;
    }

    @Override
    public String getName() {
        return cg.getName();
    }


    @Override
    public String getStorageType() {
        return server.getStorageType();
    }


    @Override
    public String getStorageId() {
        return server.getStorageId();
    }

    @Override
    public String getStorageServerId() {
        return server.getStorageServerId();
    }

    @Override
    public String getSiteId() {
        return server.getSiteId();
    }

    @Override
    public PluginStorageCatalogConsistencyGroup getCatalogObject() {
        return StorageCatalogUtil.getConsistencyGroupCatalogObject(
                this,
                null,
                getStorage(),
                getServer());
    }

    @Override
    public StorageSnapshot getSnapshot(final StorageVolume volume)
            throws StorageConnectionException, StorageSnapshotGetException {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void condense(
            final int maximumAgeInDays,
            final int maximumInstanceCount,
            final List<String> snapshotPrefixes,
            final StorageParams params)
            throws StorageConnectionException, StorageSnapshotCondenseException {

        // Every failure, connection failures included, is rethrown as
        // StorageSnapshotCondenseException, because there is no separate PluginConnectionException
        // branch here.
        try {
            PluginNameTranslator translator = plugin.nameTranslator();
            // Each prefix is translated in place, so the caller's list is rewritten and must
            // support set. An unmodifiable list fails here and the failure is wrapped below. The
            // translation matches the one createSnapshot applies to its prefix, so the condenser
            // compares names in the same form the snapshots were created with.
            for (int ii = 0; ii < snapshotPrefixes.size(); ii++) {
                String prefix = translator.translateSnapshotName(snapshotPrefixes.get(ii));
                snapshotPrefixes.set(ii, prefix);
            }

            // Fetches the group's current snapshots from the plugin on every call and hands them,
            // with the translated prefixes and age and count limits, to the condenser.
            condenser.condense(
                    convert(getSnapshots()),
                    maximumAgeInDays,
                    maximumInstanceCount,
                    snapshotPrefixes,
                    params);
        } catch (Exception e) {
            throw new StorageSnapshotCondenseException(
                    getStorage(),
                    getServer(),
                    e.getMessage(),
                    e);
        }
    }

    /**
     * Each cast holds for lists from getSnapshots, which builds only
     * RestPluginStorageConsistencyGroupSnapshot instances. Any other element type would throw
     * ClassCastException, which condense wraps.
     */
    private static List<RestPluginStorageConsistencyGroupSnapshot> convert(
            final List<StorageConsistencyGroupSnapshot> snapshots) {

        final List<RestPluginStorageConsistencyGroupSnapshot> converted = new ArrayList<>();
        for (StorageConsistencyGroupSnapshot snapshot : snapshots) {
            converted.add((RestPluginStorageConsistencyGroupSnapshot) snapshot);
        }
        return converted;
    }

    @Override
    public void delete() throws StorageConnectionException,
            StorageConsistencyGroupDeleteException {

        try {
            // Deletion is addressed by the server id and this group's unpacked id. A plugin
            // connection failure maps to StorageConnectionException, and anything else maps to the
            // delete exception.
            plugin.consistencyGroup().delete(server.getId(), getUnpackedId());
        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), getServer(), e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageConsistencyGroupDeleteException(getStorage(), getServer(), e.getMessage(), e);
        }
    }

    @Override
    public List<StorageVolume> getVolumes()
            throws StorageConnectionException, StorageVolumeGetException {
        try {
            final List<StorageVolume> volumes = new ArrayList<>();
            // Volume ids come from the cached group, so they reflect the last add or remove
            // response, not a fresh listing.
            for (String volumeId : cg.getVolumeIds()) {
                // An id with no matching volume on the server is skipped without error, so the
                // result can be shorter than the id list.
                plugin.volume().findById(server.getId(), volumeId).ifPresent(
                        new Optional.Consumer<PluginVolume>() {
                            @Override
                            public void accept(PluginVolume volume) {
                                // If validation throws, the exception escapes the consumer and is
                                // wrapped as StorageVolumeGetException by the catch below, so no
                                // partial list is returned.
                                PluginVolumeValidator.validate("getVolumes()", volume);

                                volumes.add(
                                        new RestPluginStorageVolume(
                                                server,
                                                volume,
                                                plugin,
                                                condenser));
                            }
                        }
                );
            }
            return volumes;


        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), server, e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageVolumeGetException(getStorage(), server, e.getMessage(), e);
        }
    }

    @Override
    public void addVolume(final StorageVolume volume,
                          final String name,
                          final StoragePool pool,
                          final StorageParams params)
            throws StorageConnectionException, StorageConsistencyGroupAddVolumeException {

        try {
            final PluginAddVolumeToConsistencyGroupRequest request =
                    new PluginAddVolumeToConsistencyGroupRequest();

            // A null volume or pool is sent as a null id rather than rejected here, which leaves
            // the handling to the plugin.
            request.setVolumeId(volume == null ? null : volume.getUnpackedId());
            request.setPoolId(pool == null ? null : pool.getId());
            request.setIncremental(isIncremental(params));
            request.setSnapshotName(name);

            // The plugin's response replaces the cached group, which keeps getVolumes consistent
            // with the new membership.
            cg = plugin.consistencyGroup().addVolume(server.getId(), getUnpackedId(), request);
        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), getServer(), e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageConsistencyGroupAddVolumeException(getStorage(), getServer(), e.getMessage(), e);
        }
    }

    /**
     * Returns true only when params exist and the flag is set to true. Null params or a null flag
     * both give false, so a default request is full, not incremental.
     */
    private static boolean isIncremental(final StorageParams params) {
        if (params == null) {
            return false;
        }

        if (params.isIncrementalSnapshot() == null) {
            return false;
        }

        return params.isIncrementalSnapshot();
    }

    @Override
    public void removeVolumes(final List<String> volumeIds)
            throws StorageConnectionException, StorageConsistencyGroupRemoveVolumeException {
        try {
            final PluginRemoveVolumesFromConsistencyGroupRequest request =
                    new PluginRemoveVolumesFromConsistencyGroupRequest();

            // Caller ids are converted to their unpacked form before being sent, as elsewhere in
            // this class when ids go to the plugin.
            request.setVolumeIds(RestPluginIdTranslator.getUnpackedIds(volumeIds));
            cg = plugin.consistencyGroup().removeVolumes(
                    server.getId(),
                    getUnpackedId(),
                    request);
        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), getServer(), e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageConsistencyGroupRemoveVolumeException(getStorage(), getServer(), e.getMessage(), e);
        }
    }

    @Override
    public StorageConsistencyGroupSnapshot createSnapshot(final String prefix,
                                                          final Boolean replicate,
                                                          final Boolean isAutoDelete,
                                                          final StorageParams params)
            throws StorageConnectionException, StorageSnapshotCreateException {
        try {
            // The prefix goes through the same name translation that condense applies to its
            // prefixes, keeping created names and condense filters in one form.
            final PluginNameTranslator translator = plugin.nameTranslator();
            final PluginTakeSnapshotOfConsistencyGroupRequest request =
                    new PluginTakeSnapshotOfConsistencyGroupRequest();

            request.setPrefix(translator.translateSnapshotName(prefix));
            // A null for replicate or autoDelete is sent as false.
            request.setReplicate(replicate == null ? false : replicate);
            request.setAutoDelete(isAutoDelete == null ? false : isAutoDelete);
            request.setIncremental(isIncremental(params));

            final PluginConsistencyGroupSnapshot createdSnapshot =
                    plugin.consistencyGroup().takeSnapshot(server.getId(), getUnpackedId(), request);
            // The returned snapshot is tied to this group object and shares its plugin.
            return new RestPluginStorageConsistencyGroupSnapshot(
                    this,
                    createdSnapshot,
                    plugin);

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), getServer(), e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageSnapshotCreateException(getStorage(), getServer(), e.getMessage(), e);
        }
    }

    public StorageConsistencyGroupSnapshot createSnapshot(
            final String prefix,
            final Boolean replicate,
            final Boolean isAutoDelete,
            final StorageParams params,
            final Object timeline)
            throws StorageConnectionException, StorageSnapshotCreateException {
        return null;
    }

    @Override
    public List<StorageConsistencyGroupSnapshot> getSnapshots()
            throws StorageConnectionException, StorageSnapshotGetException {

        try {
            final List<StorageConsistencyGroupSnapshot> snapshots = new ArrayList<>();
            // Snapshots are listed by the group's cg id, and each is wrapped with this group as
            // its owner.
            for (PluginConsistencyGroupSnapshot snapshot
                    : plugin.consistencyGroup().findAllSnapshots(server.getId(), cg.getCgId())) {
                snapshots.add(new RestPluginStorageConsistencyGroupSnapshot(this, snapshot, plugin));
            }
            return snapshots;

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), getServer(), e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageSnapshotGetException(getStorage(), getServer(), e.getMessage(), e);
        }
    }

    /**
     * Collects the host addresses of the group's configured targets. A null target list gives an
     * empty set, and duplicate addresses collapse to one entry.
     */
    private Set<String> getTargetArrayHostAddress(){
        final Set<String> targetHostAddress = new HashSet<>();
        if(cg.getTargets() != null){
            for (PluginConsistencyGroup.CgTarget target : cg.getTargets()){
                targetHostAddress.add(target.getHostAddress());
            }
        }
        return targetHostAddress;
    }

    @SuppressWarnings("unchecked")
    private List<RestPluginStorageServer> getTargetServers(final StorageSession session)
            throws StorageConnectionException, StorageGetException {

        // Keeps only the session's servers of this storage type whose storage host address is
        // among the group's targets. For example, with targets {hostA} and session servers on
        // hostA and hostB, only the hostA server is returned.
        final Set<String> existingTargets = getTargetArrayHostAddress();
        final List<RestPluginStorageServer> targetServers = new ArrayList<>();
        for (StorageServer server : session.getStorageServers(getStorageType())) {
            // Each server of this storage type is assumed to be a RestPluginStorageServer; any
            // other class would throw ClassCastException, which getReplications wraps.
            RestPluginStorageServer targetServer = (RestPluginStorageServer) server;
            String targetHostAddress = targetServer.getStorage().getHostAddress();
            if (existingTargets.contains(targetHostAddress)) {
                targetServers.add(targetServer);
            }
        }
        return targetServers;
    }



    @Override
    public StorageReplicationGroup[] getReplications(
            final StorageSession session)
        throws StorageConnectionException, StorageReplicationCreateException {

        logger.info("KJMDBG: [Rest SDK.Common] getReplications(): ");

        final RestPluginStorage storage = getStorage();
        try {

            // A target group has exactly one replication, from its source. It is rebuilt from
            // srcServer and srcCg, so both must have been set by the six-argument constructor.
            // Otherwise the nested constructor throws and the failure surfaces as
            // StorageReplicationCreateException.
            if (isReplicationTarget()) {

                // If this is a target, then it actually has just one replication, from the
                // inbound array to this array.

                RestPluginStorageReplicationGroup rep = new RestPluginStorageReplicationGroup(
                        new RestPluginStorageConsistencyGroup(
                                srcServer,
                                srcCg,
                                plugin,
                                condenser),
                        this);
                return new StorageReplicationGroup[] { rep };

            } else {
                final List<StorageReplicationGroup> reps = new ArrayList<>();
                // A source group yields one replication per connected target server that already
                // holds a same-named group.
                for (RestPluginStorageServer targetServer : getTargetServers(session)) {
                    // The target group is found by this group's name. A null result makes the
                    // field reads below throw, and that is wrapped by the catch.
                    RestPluginStorageConsistencyGroup targetPg =
                            (RestPluginStorageConsistencyGroup) targetServer.
                            getConsistencyGroupByName(cg.getName());
                    // The target-side object takes this server and group as its source, and the
                    // target's server, group, plugin and condenser as its own.
                    reps.add(new RestPluginStorageReplicationGroup(this, new RestPluginStorageConsistencyGroup(
                            server,
                            cg,
                            targetPg.server,
                            targetPg.cg,
                            targetPg.plugin,
                            targetPg.condenser)));

                }
                // When no target server matches, the result is an empty array, not null.
                return reps.toArray(new StorageReplicationGroup[reps.size()]);
            }


        } catch (Exception e) {
            // Every failure, including connection errors and cast failures, is reported as
            // StorageReplicationCreateException.
            throw new StorageReplicationCreateException(storage, getServer(), e.getMessage(), e);
        }
    }

    @Override
    public StorageReplicationGroup createReplication(
            final String name,
            final String prefix,
            final StoragePool pool,
            final StorageReplication.ReplicationParams options)
            throws StorageConnectionException, StorageReplicationCreateException {

        logger.info("KJMDBG: [Rest SDK.Common] createReplication(): ");
        final RestPluginStorage storage = getStorage();
        // Replication can only start from a source group, so a target group is rejected before any
        // plugin call, with no cause attached.
        if (isReplicationTarget()) {
            throw new StorageReplicationCreateException(
                    storage,
                    server,
                    "This is a target Group",
                    null);
        } else {
            try {
                // The pool must be a RestPluginStoragePool. Its server supplies the target host
                // address that is matched against the arrays connected to this server.
                RestPluginStorageServer targetServer = ((RestPluginStoragePool) pool).getServer();
                String targetHostAddress = targetServer.getStorage().getHostAddress();

                final List<PluginRemoteArray> connectedArrays = server.getConnectedArrays();
                PluginRemoteArray remoteArray = null;
                // The first connected array whose host address equals the target's is used.
                for (PluginRemoteArray pluginRemoteArray : connectedArrays) {
                    if (pluginRemoteArray.getHostAddress().equals(targetHostAddress)) {
                        remoteArray = pluginRemoteArray;
                        break;
                    }
                }

                if (null == remoteArray) {
                    throw new Exception("Target array is not connected: " + targetHostAddress);
                }

                // A replication schedule is added only when the group does not already target that
                // host. Calling again for the same target reuses the existing entry and sends no
                // second request.
                if (!getTargetArrayHostAddress().contains(remoteArray.getHostAddress())){
                    final PluginAddReplicationScheduleToConsistencyGroupRequest consistencyGroupRequest =
                            new PluginAddReplicationScheduleToConsistencyGroupRequest();
                    consistencyGroupRequest.setTargetName(remoteArray.getName());

                    final PluginConsistencyGroup.CgTarget cgTarget = plugin.consistencyGroup()
                            .ModifyReplicationSchedule(server.getId(),
                            getUnpackedId(),
                            consistencyGroupRequest);
                    // The returned target is appended to the cached group's list, so later
                    // replication lookups see it without reloading the group.
                    cg.getTargets().add(cgTarget);
                }

                // As in getReplications, the target group must already exist on the target server
                // under the same name. A missing group makes the field reads below throw, and that
                // is wrapped as StorageReplicationCreateException.
                RestPluginStorageConsistencyGroup targetCg =
                        (RestPluginStorageConsistencyGroup) targetServer.
                            getConsistencyGroupByName(cg.getName());
                return new RestPluginStorageReplicationGroup(this,
                        new RestPluginStorageConsistencyGroup(
                                server,
                                cg,
                                targetServer,
                                targetCg.cg,
                                targetCg.plugin,
                                targetCg.condenser));

            } catch (Exception e) {
                throw new StorageReplicationCreateException(storage, getServer(), e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean isReplicationTarget() {
        // Reads the flag from the cached group's configuration, so it reflects the state at
        // construction or at the last add or remove call.
        return cg.config().replicationTarget(); 
    }

    @Override
    public void prepareAsyncSnapshot(
            final String prefix,
            final Boolean replicate,
            final Boolean isAutoDelete,
            final StorageParams param)
                throws StorageConnectionException, StorageSnapshotPrepareException {

        // Target groups reject preparation at once with no cause, so no pending snapshot is stored
        // for them.
        if (cg.config().replicationTarget()) {
            throw new StorageSnapshotPrepareException(
                    getStorage(),
                    server,
                    "Cannot take asynchronous asyncSnapshot of replicate target",
                    null);
        }

        // Only the options are captured here, and no plugin call is made. The Boolean flags are
        // reduced to primitives before storage, and the incremental flag comes from the params.
        asyncSnapshot = new RestPluginAsyncConsistencyGroupSnapshot(
                this,
                plugin,
                prefix,
                Booleans.toPrimitive(replicate),
                Booleans.toPrimitive(isAutoDelete),
                extractIsIncremental(param));

    }

    /**
     * Holds the options from prepareAsyncSnapshot and, after start, the plugin's snapshot. The
     * snapshot field is null until startAsyncSnapshot succeeds.
     */
    private static class RestPluginAsyncConsistencyGroupSnapshot {

        private final SessionedPlugin plugin;
        private final boolean replicate;
        private final boolean isAutoDelete;
        private final boolean isIncremental;
        private final RestPluginStorageConsistencyGroup cg;
        private final String prefix;

        private PluginConsistencyGroupSnapshot snapshot;

        public RestPluginAsyncConsistencyGroupSnapshot(
                final RestPluginStorageConsistencyGroup consistencyGroup,
                final SessionedPlugin plugin,
                final String prefix,
                final Boolean replicate,
                final Boolean isAutoDelete,
                final Boolean isIncremental)
                throws StorageConnectionException {
            this.plugin = plugin;
            this.prefix = prefix;
            this.cg = consistencyGroup;
            this.replicate = replicate;
            this.isAutoDelete = isAutoDelete;
            this.isIncremental = isIncremental;

        }

        /**
         * Builds a take-snapshot request from the stored options, translating the prefix as
         * createSnapshot does, and keeps the returned snapshot for later retrieval. Exceptions
         * propagate to the outer startAsyncSnapshot, which maps them.
         */
        public void startAsyncSnapshot() {
            final PluginNameTranslator translator = plugin.nameTranslator();
            final PluginTakeSnapshotOfConsistencyGroupRequest request =
                    new PluginTakeSnapshotOfConsistencyGroupRequest();

            request.setReplicate(replicate);
            request.setPrefix(translator.translateSnapshotName(prefix));
            request.setAutoDelete(isAutoDelete);
            request.setIncremental(isIncremental);

            // The request is addressed by the outer group's storage server id and its id.
            snapshot = plugin.consistencyGroup().takeSnapshot(
                    cg.getStorageServerId(),
                    cg.getId(),
                    request);
        }

        public RestPluginStorageConsistencyGroupSnapshot getAsyncSnapshot()
                throws  StorageConsistencyGroupGetSnapshotException {
            // A new wrapper is built on each call around the same stored snapshot, so repeated
            // calls give distinct objects for one snapshot.
            if (snapshot != null) {
                return new RestPluginStorageConsistencyGroupSnapshot(
                        cg, snapshot, plugin);
            }

            // Reached when start was never run or did not finish. The exception carries an empty
            // message and no cause.
            throw new StorageConsistencyGroupGetSnapshotException(
                    cg.getStorage(),
                    cg.getServer(),
                    "",
                    null);

        }

    }

    /**
     * Null params give false. Otherwise the params' incremental flag is reduced to a primitive.
     */
    private static boolean extractIsIncremental(final StorageParams param) {
        if (param == null) {
            return false;
        }

        return Booleans.toPrimitive(param.getIsIncrementalSnapshot());
    }

    /**
     * Must follow prepareAsyncSnapshot. The param argument is not read, because every option was
     * fixed at prepare time.
     */
    public void startAsyncSnapshot(final StorageParams param)
            throws StorageConnectionException, StorageSnapshotStartException {
        try {
            if (asyncSnapshot == null) {
                throw new StorageSnapshotStartException(
                        getStorage(),
                        server,
                        "Cannot start asynchornous snapshot before preparing snapshot",
                        null);
            }

            asyncSnapshot.startAsyncSnapshot();
        } catch (StorageSnapshotStartException e) {
            throw e;
        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), server, e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageSnapshotStartException(getStorage(), server, e.getMessage(), e);
        }
    }

    public void startAsyncSnapshot(final Object timeline)
            throws StorageConnectionException, StorageSnapshotStartException {
        // The timeline variant is not supported and always throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageConsistencyGroupSnapshot getAsyncSnapshot()
            throws StorageConnectionException, StorageConsistencyGroupGetSnapshotException {
        // Requires prepareAsyncSnapshot. A prepared but unstarted snapshot fails in the inner
        // getAsyncSnapshot with an empty message instead.
        if (asyncSnapshot == null) {
            throw new StorageConsistencyGroupGetSnapshotException(
                    getStorage(),
                    server,
                    "Cannot get asynchornous snapshot before preparing snapshot",
                    null);
        }

        return asyncSnapshot.getAsyncSnapshot();
    }


    @Override
    public void destroyAsyncSnapshot(final StorageParams params)
            throws StorageConnectionException,
            StorageConsistencyGroupDestroySnapshotException {

        try {
            // The two checks fail differently. If nothing was prepared, the exception thrown here
            // passes straight through. If it was prepared but never started, the inner
            // getAsyncSnapshot throws StorageConsistencyGroupGetSnapshotException, and the generic
            // catch turns it into a destroy exception that carries the empty message.
            if (asyncSnapshot == null) {
                throw new StorageConsistencyGroupDestroySnapshotException(
                        getStorage(),
                        server,
                        "Cannot destroy asynchronous snapshot before preparing snapshot",
                        null);
            }
            // Destroys the snapshot through a new wrapper around the stored plugin snapshot.
            // asyncSnapshot is not cleared, so it still holds the destroyed snapshot afterwards.
            asyncSnapshot.getAsyncSnapshot().destroy();
        } catch (
                StorageConsistencyGroupDestroySnapshotException
                | StorageConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new StorageConsistencyGroupDestroySnapshotException(
                    getStorage(), server, e.getMessage(), e);
        }
    }

    @Override
    public boolean isIncremental() {
        return cg.config().incremental();
    }



    /**
     * Returns the creation time recorded on the cached group, in whatever unit the plugin reports.
     */
    public long getTimeCreated() {
        return cg.getCgCreationTime();
    }

    public RestPluginStorage getStorage() {
        return server.getStorage();
    }

    public RestPluginStorageServer getServer() {
        return server;
    }

    public Object getConfiguredOffloadTargets() {
        return null;
    }

    public void setOffloadTarget(final String offloadTargetName) {
    }

    public StorageConsistencyGroupSnapshot findSnapWithReplicationStatus(
            final String snapshotId,
            final String destinationSnapshotId,
            final String destinationServerId)
            throws StorageConnectionException, StorageConsistencyGroupGetSnapshotException {

        try {
            final PluginGetSnapshotReplicationProgressRequest request =
                    new PluginGetSnapshotReplicationProgressRequest();

            // The destination server id is passed as given, while both snapshot ids are converted
            // to unpacked form.
            request.setDestinationServerId(destinationServerId);
            request.setDestinationSnapshotId(RestPluginIdTranslator.getUnpackedId(destinationSnapshotId));
            final PluginConsistencyGroupSnapshot consistencyGroupSnapshot = plugin.consistencyGroup().findSnapWithReplicationStatus(
                    server.getId(),
                    cg.getCgId(),
                    RestPluginIdTranslator.getUnpackedId(snapshotId), request);

            return new RestPluginStorageConsistencyGroupSnapshot(
                    this,
                    consistencyGroupSnapshot,
                    plugin);

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), getServer(), e.getMessage(), e);
        } catch (Exception e) {
            // Any failure other than a connection failure becomes a get-snapshot exception whose
            // message names the unpacked snapshot id.
            throw new StorageConsistencyGroupGetSnapshotException(
                    getStorage(),
                    getServer(),
                    "Failed to find snapshot collection with Id "
                            + RestPluginIdTranslator.getUnpackedId(snapshotId),
                    null);
        }
    }

	/**
	 * Delegates with null params. The cast selects the StorageParams overload rather than the
	 * Object one, which always throws.
	 */
	public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException {
		startAsyncSnapshot((StorageParams) null);
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.CONSISTENCY_GROUP;
	}

	/**
	 * In the storage path hierarchy the group sits directly under its server, and the parent key
	 * is that server's key, matching the prefix of this object's key.
	 */
	public StoragePathObject getPathParent() {
		return server;
	}

	public boolean isInPath() {
		return true;
	}

	public String getParentKey() {
		return server.getKey();
	}
}
