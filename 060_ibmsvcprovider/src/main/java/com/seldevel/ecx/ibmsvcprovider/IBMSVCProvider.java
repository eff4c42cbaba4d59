/*
 * Declares every operation an implementation offers against one storage system: connections,
 * system and node details, ports, pools and managed disks, hosts and host clusters, volumes and
 * their host mappings, flash copies, mirrors and partnerships, and flash-copy and remote-copy
 * consistency groups. createConnection is the only method that returns an IBMSVCClient, and every
 * other method takes that client as its first argument. A caller therefore opens a connection,
 * passes the same client through any number of calls, and finally hands it to destroyConnection.
 * Lookups come as plural getters returning arrays and singular getters by name, many of them
 * paired with a variant keyed by an ibmId string.
 */
package com.seldevel.ecx.ibmsvcprovider;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCCondenseReq;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupPrepareParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostCluster;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterRmMember;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeMkMapParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeRmMapParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostVolumeMap;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDisk;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskToGroupParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorIPPartnershipCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorPartnership;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorPartnershipChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCNodeCanister;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortFc;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortIp;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupSwitchParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSafeguardedPolicy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeHostMapParam;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields declared here are implicitly public, static and final, and methods are implicitly public
 * and abstract, so the explicit modifiers add nothing. A class implementing this type must supply
 * a body for every overload listed below.
 */
public interface IBMSVCProvider {

    /**
     * Declared in the order TRACE, DEBUG, INFO, WARN, ERROR, so ordinals run from 0 for TRACE to 4
     * for ERROR, and compareTo orders the levels in that sequence. The overloads that end with a
     * LogLevel take the level from the caller, while the overloads without one leave the choice to
     * the implementation.
     */
    public enum LogLevel { TRACE, DEBUG, INFO, WARN, ERROR }

    /**
     * Each flag is a single distinct bit for the int flags argument of getVolumes. Because 0x01
     * and 0x02 share no bits, a caller may OR them: 0x01 | 0x02 gives 0x03, and (flags & 0x02) !=
     * 0 then still detects the second flag.
     */
    public static final int GET_VOLUME_FLAG_EXCLUDE_FLASHCOPY = 0x01;
    /**
     * The next free bit after 0x01. Any further flag added to this set must use another unused
     * power of two, such as 0x04, so that combined values stay unambiguous.
     */
    public static final int GET_VOLUME_FLAG_INCLUDE_GM_SOURCEVOL = 0x02;
    /**
     * A property key string, kept as a constant so that every class reading or writing this
     * property uses the same text.
     */
    public static final String NAME_PROPERTY = "com.seldevel.ecx.ibmprovider.name";

    /**
     * The only factory for IBMSVCClient in this interface, so it has to run before any other
     * method here can be called.
     */
    public IBMSVCClient createConnection(IBMSVCClientParam clientParam);
    /**
     * Takes the client that createConnection returned, which ends that client's sequence of calls.
     */
    public void destroyConnection(IBMSVCClient ibmSvcClient);

    /**
     * The system-wide and node-level queries below need nothing beyond the client, or the client
     * and one name or id.
     */
    public IBMSVCSystemInfo getSystemInfo(IBMSVCClient ibmSvcClient);
    public IBMSVCNodeCanister[] getNodeCanisters(IBMSVCClient ibmSvcClient);
    /**
     * Node canisters, I/O groups and FC ports can each be fetched as an array, by name, or by
     * ibmId. The two single-item forms take different keys, so a caller needs to know which kind
     * of string it holds.
     */
    public IBMSVCNodeCanister getNodeCanister(IBMSVCClient ibmSvcClient, String nodeCanisterName);
    public IBMSVCNodeCanister getNodeCanisterByIbmId(IBMSVCClient ibmSvcClient, String ibmId);
    public IBMSVCIoGroup[] getIoGroups(IBMSVCClient ibmSvcClient);
    public IBMSVCIoGroup getIoGroup(IBMSVCClient ibmSvcClient, String nodeCanisterName);
    public IBMSVCIoGroup getIoGroupByIbmId(IBMSVCClient ibmSvcClient, String ibmId);
    public IBMSVCPortIp[] getPortIps(IBMSVCClient ibmSvcClient);
    /**
     * Overloads the previous method with a host name, which narrows the array that comes back to
     * that one host's ports.
     */
    public IBMSVCPortIp[] getPortIps(IBMSVCClient ibmSvcClient, String hostName);
    public IBMSVCPortFc[] getPortFcs(IBMSVCClient ibmSvcClinet);
    public IBMSVCPortFc getPortFc(IBMSVCClient ibmSvcClinet, String portName);
    public IBMSVCPortFc getPortFcByIbmId(IBMSVCClient ibmSvcClinet, String ibmId);

    /**
     * Pools of managed disks follow the same read pattern: an array, one by name, or one by ibmId.
     * createMDiskGroup returns a String for the new group, and deleting a group takes a parameter
     * object instead of a plain name.
     */
    public IBMSVCMDiskGroup[] getMDiskGroups(IBMSVCClient ibmSvcClient);
    public IBMSVCMDiskGroup getMDiskGroup(IBMSVCClient ibmSvcClient, String mdiskGroupName);
    public IBMSVCMDiskGroup getMDiskGroupWithIbmId(IBMSVCClient ibmSvcClient, String ibmId);
    public String createMDiskGroup(IBMSVCClient ibmSvcClient, IBMSVCMDiskGroupCreateParam createParam);
    public void deleteMDiskGroup(IBMSVCClient ibmSvcClient, IBMSVCMDiskGroupDeleteParam deleteParam);
    /**
     * Adding a disk and removing it both take the same IBMSVCMDiskToGroupParam type, so one object
     * of that type can describe either direction of the change.
     */
    public void addMDiskToGroup(IBMSVCClient ibmSvcClient, IBMSVCMDiskToGroupParam addGrpParam);
    public void removeMDiskFromGroup(IBMSVCClient ibmSvcClient, IBMSVCMDiskToGroupParam removeGrpParam);

    public IBMSVCMDisk[] getMDisks(IBMSVCClient ibmSvcClient);
    public IBMSVCMDisk[] getMDisks(IBMSVCClient ibmSvcClient, String mDiskGroupName);
    /**
     * The three getMDisks overloads widen step by step: all disks, then the disks of one group
     * name, then the same filter with a caller-chosen LogLevel.
     */
    public IBMSVCMDisk[] getMDisks(IBMSVCClient ibmSvcClient, String mDiskGroupName, LogLevel logLevel);
    public IBMSVCMDisk getMDisk(IBMSVCClient ibmSvcClient, String name);
    public IBMSVCMDisk getMDiskWithIbmId(IBMSVCClient ibmSvcClient, String ibmId);

    public IBMSVCHost[] getHosts(IBMSVCClient ibmSvcClient);
    public IBMSVCHost getHost(IBMSVCClient ibmSvcClient, String name);
    public IBMSVCHost getHostWithIbmId(IBMSVCClient ibmSvcClient, String ibmId);
    /**
     * Creation returns a String, while deleteHost identifies the host by name and passes the rest
     * of the deletion options in IBMSVCHostDeleteParam.
     */
    public String createHost(IBMSVCClient ibmSvcClient, IBMSVCHostCreateParam createParam);
    public void deleteHost(IBMSVCClient ibmSvcClient, String name, IBMSVCHostDeleteParam deleteParam);
    public IBMSVCIoGroup[] listHostIoGroups(IBMSVCClient ibmSvcClinet, String hostName);
    /**
     * Takes an array of I/O group names for one host. An empty array therefore names no groups,
     * and listHostIoGroups reads the resulting set back as IBMSVCIoGroup objects.
     */
    public void addHostIoGroups(IBMSVCClient ibmSvcClient, String hostName, String[] ioGroupNames);

    /**
     * Host-cluster operations identify a cluster by name and a member or volume by name. Marking a
     * parameter final in an interface method binds no implementation, which can still declare it
     * without final.
     */
    public String createHostCluster(IBMSVCClient ibmSvcClient, final IBMSVCHostClusterCreateParam hostClusterCreateParam);
    public void removeHostCluster(IBMSVCClient ibmSvcClient, String hostClusterName, final IBMSVCHostClusterDeleteParam IbmSvcHostClusterDeleteParam);
    /**
     * Takes a List of member names, so one call can name several hosts. Nothing in the signature
     * rules out duplicates, because a List, unlike a Set, keeps them.
     */
    public void addHostClusterMember(IBMSVCClient ibmSvcClient, String hostClusterName, final List<String> memberName);
    /**
     * Removal takes the same list of names plus an IBMSVCHostClusterRmMember object that carries
     * the other options for this operation.
     */
    public void removeHostClusterMember(IBMSVCClient ibmSvcClient, String hostClusterName, final List<String> memberName, final IBMSVCHostClusterRmMember ibmSvcHostClusterRmMember);
    /**
     * The volume-to-cluster mapping mirrors the single-host form in createVolumeHostMap: creating
     * it returns a String, and removing it returns nothing and takes its own options type.
     */
    public String mkVolumeHostClusterMap(IBMSVCClient ibmSvcClient, final String hostCluster, final String volumeName, final IBMSVCHostClusterVolumeMkMapParam ibmSvcHostClusterVolumeMkMapParam);
    public void rmVolumeHostClusterMap(IBMSVCClient ibmSvcClient, final String hostCluster, final String volumeName, final IBMSVCHostClusterVolumeRmMapParam ibmSvcHostClusterVolumeRmMapParam);
    /**
     * Both listings return plain name strings rather than typed objects, so a caller that needs
     * details passes each name to a lookup such as getHost or getVolume.
     */
    public List<String> lsHostClusterMember(IBMSVCClient ibmSvcClient, String hostClusterName);
    public List<String> lsHostClusterVolumeMap(IBMSVCClient ibmSvcClient, String hostClusterName);

    /**
     * Takes only a disk name and returns a String.
     */
    public String includeMDisk(IBMSVCClient ibmSvcClient, String mdiskName);

    /**
     * Every volume listing takes the int flags built from the GET_VOLUME_FLAG_ constants. Passing
     * 0 sets neither bit. The four overloads add an optional pool name and an optional LogLevel to
     * that base form.
     */
    public IBMSVCVolume[] getVolumes(IBMSVCClient ibmSvcClient, int flags);
    public IBMSVCVolume[] getVolumes(IBMSVCClient ibmSvcClient, int flags, LogLevel logLevel);
    public IBMSVCVolume[] getVolumes(IBMSVCClient ibmSvcClient, String poolName, int flags);
    public IBMSVCVolume[] getVolumes(IBMSVCClient ibmSvcClient, String poolName, int flags, LogLevel logLevel);
    /**
     * Returns an array of IBMSVCVolume for a single named volume, with a second overload that adds
     * a LogLevel.
     */
    public IBMSVCVolume[] getDependentVolumes(IBMSVCClient ibmSvcClient, String volumeName);
    public IBMSVCVolume[] getDependentVolumes(IBMSVCClient ibmSvcClient, String volumeName, LogLevel logLevel);
    public IBMSVCVolume getVolume(IBMSVCClient ibmSvcClient, String volumeName);
    public IBMSVCVolume getVolume(IBMSVCClient ibmSvcClient, String logHeader, LogLevel logLevel);
    public IBMSVCVolume getVolumeWithIbmId(IBMSVCClient ibmSvcClient, String volumeIbmId);
    public IBMSVCVolume getVolumeWithIbmId(IBMSVCClient ibmSvcClient, String volumeIbmId, LogLevel logLevel);
    /**
     * The boolean is passed straight through to the implementation, and the returned String is the
     * caller's only result from the call. A caller that needs the full volume object looks it up
     * afterwards with getVolume.
     */
    public String createVolume(IBMSVCClient ibmSvcClient, IBMSVCVolumeCreateParam createParam, boolean createOrSkipIfExists);
    public void deleteVolume(IBMSVCClient ibmSvcClient, String volumeName, IBMSVCVolumeDeleteParam deleteParam);
    public void deleteVolume(IBMSVCClient ibmSvcClient, String volumeName, IBMSVCVolumeDeleteParam deleteParam, LogLevel logLevel);
    /**
     * Capacity is a long in both directions, so values above the int limit of 2147483647 fit. A
     * single return value reports the outcome of the resize, and the WithIbmId form identifies the
     * volume by its ibmId instead of its name.
     */
    public long resizeVolume(IBMSVCClient ibmSvcClient, String volumeName,long newCapacity);
    public long resizeVolumeWithIbmId(IBMSVCClient ibmSvcClient, String volIbmId,long newCapacity);

    /**
     * Mapping a volume to a host takes the volume name plus IBMSVCVolumeHostMapParam.
     * deleteVolumeHostMap takes the same parameter type, so the object used to create a mapping
     * can also describe its removal.
     */
    public String createVolumeHostMap(IBMSVCClient ibmSvcClient, String volumeName, IBMSVCVolumeHostMapParam mkMapParam);
    public IBMSVCHostVolumeMap[] getHostVolumeMaps(IBMSVCClient ibmSvcClient, String hostName);
    public IBMSVCHostVolumeMap getHostVolumeMap(IBMSVCClient ibmSvcClient, String hostName, String volumeName);
    /**
     * The reverse of getHostVolumeMaps: it keys on the volume instead of the host, and both return
     * IBMSVCHostVolumeMap arrays.
     */
    public IBMSVCHostVolumeMap[] getVolumeHostMaps(IBMSVCClient ibmSvcClient, String volumeName);
    public void deleteVolumeHostMap(IBMSVCClient ibmSvcClient, String volumeName, IBMSVCVolumeHostMapParam removeMapParam);

    public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient ibmSvcClient, String volumeName);
    public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient ibmSvcClient, String volumeName, LogLevel logLevel);
    /**
     * The widest getFlashCopies overload adds a map of string key-value pairs as extra filter
     * criteria. Map keys are unique, so each criterion name can appear at most once per call.
     */
    public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient ibmSvcClient, String volumeName, Map<String, String> crtieria, LogLevel logLevel);
    /**
     * Unlike the other multi-item getters, this one returns a List instead of an array, and it
     * selects copies by a name prefix rather than by volume.
     */
    public List<IBMSVCFlashCopy> getFlashCopiesByPrefix(IBMSVCClient ibmSvcClient, String prefix);
    public IBMSVCFlashCopy[] getDependentFlashCopies(IBMSVCClient ibmSvcClient, String volumeName);
    /**
     * Runs parallel to getDependentFlashCopies, with the same volume name as input but
     * IBMSVCFlashCopyInfo entries as output.
     */
    public IBMSVCFlashCopyInfo[] getDependentFlashCopiesInfo(IBMSVCClient ibmSvcClient, String volumeName);
    /**
     * A flash copy is found either by a pair of names or, in the WithIbmId form, by the ibmIds of
     * its source and target volumes, or by its target volume name alone through
     * getFlashCopyByTargetVolume.
     */
    public IBMSVCFlashCopy getFlashCopy(IBMSVCClient ibmSvcClient, String name, String flashCopyName);
    public IBMSVCFlashCopy getFlashCopy(IBMSVCClient ibmSvcClient, String name, String flashCopyName, LogLevel logLevel);
    public IBMSVCFlashCopy getFlashCopyWithIbmId(IBMSVCClient ibmSvcClient, String sourceVolIbmId, String targetVolIbmId);
    public IBMSVCFlashCopy getFlashCopyWithIbmId(IBMSVCClient ibmSvcClient, String sourceVolIbmId, String targetVolIbmId, LogLevel logLevel);
    public IBMSVCFlashCopy getFlashCopyByTargetVolume(IBMSVCClient ibmSvcClient, String targetVolumeName);
    public IBMSVCFlashCopy getFlashCopyByTargetVolume(IBMSVCClient ibmSvcClient, String targetVolumeName, LogLevel logLevel);
    /**
     * Both creation methods take IBMSVCFlashCopyCreateParam and return a String. The first keys on
     * name and the second on sourceVolName.
     */
    public String createFlashCopy(IBMSVCClient ibmSvcClient, String name, IBMSVCFlashCopyCreateParam ibmSvcFlashCopyCreateParam);
    public String mkFCMap(IBMSVCClient ibmSvcClient, String sourceVolName, IBMSVCFlashCopyCreateParam ibmSvcFlashCopyCreateParam);
    public void deleteFlashCopy(IBMSVCClient ibmSvcClient, String flashCopyName, IBMSVCFlashCopyDeleteParam deleteParam);
    public void deleteFlashCopy(IBMSVCClient ibmSvcClient, String flashCopyName, IBMSVCFlashCopyDeleteParam deleteParam, LogLevel logLevel);
    /**
     * The progress is returned as a String rather than a number, so a caller that needs a numeric
     * value has to parse it. The LogLevel form has a distinct method name instead of being an
     * overload.
     */
    public String getFlashCopyProgress(IBMSVCClient ibmSvcClient, String flashCopyName);
    public String getFlashCopyProgressLogLevel(IBMSVCClient ibmSvcClient, String flashCopyName, LogLevel logLevel);
    public void changeFlashCopy(IBMSVCClient ibmSvcClient, String flashCopyName, IBMSVCFlashCopyChangeParam changeParam);
    public void startFlashCopy(IBMSVCClient ibmSvcClient, String flashCopyName, IBMSVCFlashCopyStartParam startParam);
    /**
     * The stop call carries a boolean alongside IBMSVCFlashCopyStopParam, and the second overload
     * adds a LogLevel.
     */
    public void stopFlashCopy(IBMSVCClient ibmSvcClient, String flashCopyName, boolean stopOnly, IBMSVCFlashCopyStopParam stopParam);
    public void stopFlashCopy(IBMSVCClient ibmSvcClient, String flashCopyName, boolean stopOnly, IBMSVCFlashCopyStopParam stopParam, LogLevel logLevel);

    /**
     * Mirrors can be listed for the whole system or for one volume name, and fetched singly by
     * volume name or by ibmId.
     */
    public IBMSVCMirror[] getMirrors(IBMSVCClient ibmSvcClient);
    public IBMSVCMirror[] getMirrors(IBMSVCClient ibmSvcClient, String volumeName);
    public IBMSVCMirror getMirror(IBMSVCClient ibmSvcClient, String volumeName);
    public IBMSVCMirror getMirrorWithIbmId(IBMSVCClient ibmSvcClient, String volumeIbmId);
    /**
     * Start, stop and change each come in a name form and a WithIbmId form that take the same
     * parameter type, so one parameter object serves both ways of identifying the mirror.
     */
    public void startMirror(IBMSVCClient ibmSvcClient, String mirrorName, IBMSVCMirrorStartParam startParam);
    public void startMirrorWithIbmId(IBMSVCClient ibmSvcClient, String mirrorIbmId, IBMSVCMirrorStartParam startParam);
    public void stopMirror(IBMSVCClient ibmSvcClient, String mirrorName, IBMSVCMirrorStopParam stopParam);
    public void stopMirrorWithIbmId(IBMSVCClient ibmSvcClient, String mirrorIbmId, IBMSVCMirrorStopParam stopParam);
    public void changeMirror(IBMSVCClient ibmSvcClient, String mirrorName, IBMSVCMirrorChangeParam changeParam);
    public void changeMirrorWithIbmId(IBMSVCClient ibmSvcClient, String mirrorIbmId, IBMSVCMirrorChangeParam changeParam);
    /**
     * Creation takes the whole description in IBMSVCMirrorCreateParam and returns a String, and
     * deletion then names the mirror.
     */
    public String createMirror(IBMSVCClient ibmSvcClient, IBMSVCMirrorCreateParam ibmSvcMirrorCreateParam);
    public void deleteMirror(IBMSVCClient ibmSvcClient, String mirrorName, IBMSVCMirrorDeleteParam deleteParam);

    /**
     * Partnerships are addressed by remote cluster name in every method except creation, which
     * takes an IP-specific parameter type and returns the new IBMSVCMirrorPartnership object
     * itself instead of a String.
     */
    public IBMSVCMirrorPartnership[] getMirrorPartnerships(IBMSVCClient ibmSvcClient);
    public IBMSVCMirrorPartnership getMirrorPartnership(IBMSVCClient ibmSvcClient, String remoteClustername);
    public IBMSVCMirrorPartnership createMirrorIPPartnership(IBMSVCClient ibmSvcClient, IBMSVCMirrorIPPartnershipCreateParam createParam);
    public void deleteMirrorPartnership(IBMSVCClient ibmSvcClient, String remoteClustername);
    public void changeMirrorPartnership(IBMSVCClient ibmSvcClient, String remoteClustername, IBMSVCMirrorPartnershipChangeParam changeParam);

    /**
     * Takes an array of IBMSVCFlashCopy that the caller has already fetched, for example from
     * getFlashCopies, alongside the source volume name and IBMSVCCondenseReq, and returns a
     * String.
     */
    public String condense(IBMSVCClient ibmSvcClient, String sourceVolName, IBMSVCCondenseReq condenseReq, final IBMSVCFlashCopy[] fcList);
    /**
     * Takes two Sets of names plus a base volume name. A Set keeps each name at most once, so
     * adding a name that is already present leaves the set unchanged.
     */
    public void condenseIncFlashCopies(IBMSVCClient ibmSvcClient,
    								   final Set<String> targetList,
    								   final Set<String> processed,
    								   final String baseVolName);

    /**
     * The third condense overload returns nothing and takes a collection of source volume names
     * and a group id string.
     */
    public void condense(IBMSVCClient ibmSvcClient, String baseVolName, Collection<String> sourceVolumes, String groupId);

    /**
     * Every FC consistency-group method takes a LogLevel. The boolean checkMembers is passed to
     * the implementation with each listing call.
     */
    public IBMSVCFCConsistGroup[] getFCConsistGroups(IBMSVCClient ibmSvcClient, boolean checkMembers, LogLevel logLevel);
    public IBMSVCFCConsistGroup getFCConsistGroup(IBMSVCClient ibmSvcClient, String fccg, LogLevel logLevel);
    public IBMSVCFCConsistGroup getFCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String fccgIbmId, LogLevel logLevel);
    /**
     * A lookup keyed on a cluster name. It returns a single IBMSVCFCConsistGroup, like
     * getFCConsistGroup.
     */
    public IBMSVCFCConsistGroup getFCConsistGroupCS(IBMSVCClient ibmSvcClient, String clusterName, LogLevel logLevel);
    /**
     * Fetches the flash copies of one group by group name, so a caller can read a group and its
     * members through two calls.
     */
    public IBMSVCFlashCopy[] getFlashCopiesForFCConsistGroup(IBMSVCClient ibmSvcClient, String fccgName, LogLevel logLevel);
    /**
     * Creation returns the full IBMSVCFCConsistGroup object, as createRCConsistGroup does, rather
     * than a String identifier.
     */
    public IBMSVCFCConsistGroup createFCConsistGroup(IBMSVCClient ibmSvcClient, IBMSVCFCConsistGroupCreateParam createParam, LogLevel logLevel);
    public void changeFCConsistGroup(IBMSVCClient ibmSvcClient, String fccgName, IBMSVCFCConsistGroupChangeParam changeParam, LogLevel logLevel);
    public void changeFCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String fccgIbmId, IBMSVCFCConsistGroupChangeParam changeParam, LogLevel logLevel);
    public void prepareFCConsistGroup(IBMSVCClient ibmSvcClient, String fccgName, IBMSVCFCConsistGroupPrepareParam prepareParam, LogLevel logLevel);
    /**
     * The prepare overloads add a boolean to the name and ibmId forms, giving four prepare
     * signatures in total.
     */
    public void prepareFCConsistGroup(IBMSVCClient ibmSvcClient, String fccgName, IBMSVCFCConsistGroupPrepareParam prepareParam, boolean stole, LogLevel logLevel);
    public void prepareFCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String fccgIbmId, IBMSVCFCConsistGroupPrepareParam prepareParam, LogLevel logLevel);
    public void prepareFCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String fccgIbmId, IBMSVCFCConsistGroupPrepareParam prepareParam, boolean stole, LogLevel logLevel);
    public void startFCConsistGroup(IBMSVCClient ibmSvcClient, String fccgName, IBMSVCFCConsistGroupStartParam startParam, LogLevel logLevel);
    public void startFCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String fccgIbmId, IBMSVCFCConsistGroupStartParam startParam, LogLevel logLevel);
    public void stopFCConsistGroup(IBMSVCClient ibmSvcClient, String fccgName, IBMSVCFCConsistGroupStopParam stopParam, LogLevel logLevel);
    public void stopFCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String fccgIbmId, IBMSVCFCConsistGroupStopParam stopParam, LogLevel logLevel);
    public void deleteFCConsistGroup(IBMSVCClient ibmSvcClient, String fccgName, IBMSVCFCConsistGroupDeleteParam deleteParam, LogLevel logLevel);
    public void deleteFCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String fccgIbmId, IBMSVCFCConsistGroupDeleteParam deleteParam, LogLevel logLevel);

    /**
     * Two condense entry points for consistency groups: one driven by an IBMSVCCondenseReq, and
     * one by an IBMSVCFCConsistGroup object the caller already holds.
     */
    public void consistencyGroupCondense(IBMSVCClient ibmSvcClient, IBMSVCCondenseReq condenseReq);
    public void condenseFccg(IBMSVCClient ibmSvcClient, IBMSVCFCConsistGroup ibmSvcFccg);

    /**
     * Remote-copy consistency groups follow the same layout as the FC group methods: a listing,
     * name and ibmId lookups, create returning the group object, then change, switch, start, stop
     * and delete in name and WithIbmId forms, each with a LogLevel.
     */
    public IBMSVCRCConsistGroup[] getRCConsistGroups(IBMSVCClient ibmSvcClient, LogLevel logLevel);
    public IBMSVCRCConsistGroup getRCConsistGroup(IBMSVCClient ibmSvcClient, String rccgName, LogLevel logLevel);
    public IBMSVCRCConsistGroup getRCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String rccgIbmId, LogLevel logLevel);
    public IBMSVCRCConsistGroup createRCConsistGroup(IBMSVCClient ibmSvcClient, IBMSVCRCConsistGroupCreateParam createParam, LogLevel logLevel);
    public void changeRCConsistGroup(IBMSVCClient ibmSvcClient, String rccgName, IBMSVCRCConsistGroupChangeParam changeParam, LogLevel logLevel);
    public void changeRCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String rccgIbmId, IBMSVCRCConsistGroupChangeParam changeParam, LogLevel logLevel);
    /**
     * Switch is the only lifecycle step that the remote-copy groups have and the FC groups lack.
     */
    public void switchRCConsistGroup(IBMSVCClient ibmSvcClient, String rccgName, IBMSVCRCConsistGroupSwitchParam switchParam, LogLevel logLevel);
    public void switchRCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String rccgIbmId, IBMSVCRCConsistGroupSwitchParam switchParam, LogLevel logLevel);
    public void startRCConsistGroup(IBMSVCClient ibmSvcClient, String rccgName, IBMSVCRCConsistGroupStartParam startParam, LogLevel logLevel);
    public void startRCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String rccgIbmId, IBMSVCRCConsistGroupStartParam startParam, LogLevel logLevel);
    public void stopRCConsistGroup(IBMSVCClient ibmSvcClient, String rccgName, IBMSVCRCConsistGroupStopParam stopParam, LogLevel logLevel);
    public void stopRCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String rccgIbmId, IBMSVCRCConsistGroupStopParam stopParam, LogLevel logLevel);
    public void deleteRCConsistGroup(IBMSVCClient ibmSvcClient, String rccgName, IBMSVCRCConsistGroupDeleteParam deleteParam, LogLevel logLevel);
    public void deleteRCConsistGroupWithIbmId(IBMSVCClient ibmSvcClient, String rccgIbmId, IBMSVCRCConsistGroupDeleteParam deleteParam, LogLevel logLevel);

    // Get System Time
    public Calendar getSystemTime(IBMSVCClient ibmSvcClient);
    /**
     * The time zone comes as a String, separate from the Calendar that getSystemTime returns.
     */
    public String getSystemTimeZone(IBMSVCClient ibmSvcClient);

    /**
     * Selects mirrors by a copy type given as a string instead of by volume.
     */
    public IBMSVCMirror[] getMirrorsByCopyType(IBMSVCClient ibmSvcClient, String copyType);
    public IBMSVCHostCluster[] getHostClusters(IBMSVCClient ibmSvcClient);
    /**
     * Takes two IBMSVCVolume objects and a client, and returns nothing.
     */
    public void adjustVolumeProperties(IBMSVCClient ibmSvcClient, IBMSVCVolume sourceVolume, IBMSVCVolume targetVolume);
    /**
     * These two methods run in opposite directions: one takes a mirror volume name and returns an
     * IBMSVCVolume, and the other takes an IBMSVCVolume and returns another.
     */
    public IBMSVCVolume getOriginalVolume(IBMSVCClient ibmSvcClient, String mirrorVolumeName);
    public IBMSVCVolume getMirrorVolume(IBMSVCClient ibmSvcClient, IBMSVCVolume originalVolume);

    /**
     * Volume groups and safeguarded policies use the usual triple of array listing, lookup by name
     * and lookup by ibmId.
     */
    public IBMSVCVolumeGroup[] getVolumeGroups(IBMSVCClient ibmSvcClient);
    public IBMSVCVolumeGroup getVolumeGroup(IBMSVCClient ibmSvcClient, String volGrpName);
    public IBMSVCVolumeGroup getVolumeGroupWithIbmId(IBMSVCClient ibmSvcClient, String volGrpIbmId);

    public IBMSVCSafeguardedPolicy[] getSafeguardedPolicys(IBMSVCClient ibmSvcClient);
    public IBMSVCSafeguardedPolicy getSafeguardedPolicy(IBMSVCClient ibmSvcClient, String safeguardedPolicyName);
    public IBMSVCSafeguardedPolicy getSafeguardedPolicyWithIbmId(IBMSVCClient ibmSvcClient, String safeguardedPolicyIbmId);

    /**
     * Takes a volume object rather than a name and returns a String.
     */
    public String getVolumeNodeId(IBMSVCClient ibmSvcClient, IBMSVCVolume ibmVol);
}
