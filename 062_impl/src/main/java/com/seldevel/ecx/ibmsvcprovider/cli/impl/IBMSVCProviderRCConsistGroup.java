/*
 * Runs the storage system's remote-copy consistency group CLI commands through the client's
 * connection and turns listing output into IBMSVCRCConsistGroup objects. Each public method that
 * takes a unique id parses it with RCConsistGroupUniqueId and checks it with resourceIdUtil, then
 * works through a matching ...WithIbmId method that acts on the raw group id. Each command's
 * arguments come from a private builder that adds only the options set in the param object, passes
 * values through quoteArg, and puts the group id last where the command takes one. The change,
 * switch, start, stop and delete commands are expected to print nothing, so any stdout from them
 * becomes an exception. While building group objects, member relationship ids can be resolved to
 * mirror primary keys through the injected providerMirror.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider.LogLevel;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IBMSVCResourceIdUtil;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.RCConsistGroupUniqueId;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCRCConsistGroupChangeException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCRCConsistGroupCreateException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup.MirrorInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupSwitchParam;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class IBMSVCProviderRCConsistGroup
{
    /**
     * Only the start and stop paths use this logger, for their job-log progress and failure
     * messages.
     */
    private static final Logger logger = LoggerFactory.getLogger(IBMSVCProviderRCConsistGroup.class);
    
    /**
     * Every unique-id entry point uses this helper to check the parsed RCConsistGroupUniqueId
     * against the original string and the client.
     */
    @Autowired
    IBMSVCResourceIdUtil resourceIdUtil;
    
    /**
     * Used by buildIBMSVCRCConsistGroup, when getUids is true, to turn each member relationship id
     * into that mirror's primary key.
     */
    @Autowired
    IBMSVCProviderMirror providerMirror;
    
    public IBMSVCProviderRCConsistGroup()
    {
    }

    /**
     * Lists every group in concise form, one output row per group, and builds each row with
     * getUids true. As a result, any RC_rel_id entries in a row each cost one extra mirror lookup
     * on the system.
     */
    public IBMSVCRCConsistGroup[] getRCConsistGroups(IBMSVCClient client, LogLevel level)
    {
        List<IBMSVCRCConsistGroup> rccgList = new ArrayList<>();
        
        IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
        List<String> params = new ArrayList<>();
        // The comma delimiter requested here must match the separator handed to parseConciseOutput
        // below, or the rows would not split into properties.
        params.add("-delim"); 
        params.add(",");
        IBMSVCCliResult result = connection.executeIBMCliLog(level, "lsrcconsistgrp", params.toArray(new String[params.size()]));
        // Each inner array is the name/value property set of one row, so empty output yields an
        // empty result array.
        IBMSVCOutputProperty[][] propsArray = IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",", level);
        
        for (IBMSVCOutputProperty[] props : propsArray)
        {
            rccgList.add(buildIBMSVCRCConsistGroup(client, props, true, level));
        }
        return rccgList.toArray(new IBMSVCRCConsistGroup[rccgList.size()]);
    }
    
    /**
     * Maps name/value pairs onto a new group and ignores names it does not know. Relationships
     * arrive as repeated RC_rel_id/RC_rel_name pairs, and mirrorInfo collects the pending pair
     * until the next RC_rel_id flushes it. For example, the pairs id 1, name a, id 2, name b give
     * {1,a} when the second id arrives and {2,b} after the loop.
     */
    private IBMSVCRCConsistGroup buildIBMSVCRCConsistGroup(
            final IBMSVCClient client, final IBMSVCOutputProperty[] props, final boolean getUids,
            LogLevel level)
    {
        IBMSVCRCConsistGroup rcgrp = new IBMSVCRCConsistGroup();

        List<MirrorInfo> mirrors = new ArrayList<MirrorInfo>();
        // This is the pending relationship entry; only entries whose IBM id has been set are ever
        // added to the list.
        MirrorInfo mirrorInfo = new MirrorInfo();
        
        // Kept outside the loop because the primary key is composed from it after every property
        // has been read.
        String rcgrpId = null;
        
        for (IBMSVCOutputProperty property : props)
        {
            if (property.getName().equals("id"))
            {
                rcgrpId = property.getValue();
                rcgrp.setIbmSvcRCConsistGroupId(rcgrpId);
            }
            else if (property.getName().equals("name"))
            {
                rcgrp.setName(property.getValue());
            }
            else if (property.getName().equals("master_cluster_id"))
            {
                rcgrp.setMasterClusterId(property.getValue());
            }
            else if (property.getName().equals("master_cluster_name"))
            {
                rcgrp.setMasterClusterName(property.getValue());
            }
            else if (property.getName().equals("aux_cluster_id"))
            {
                rcgrp.setAuxClusterId(property.getValue());
            }
            else if (property.getName().equals("aux_cluster_name"))
            {
                rcgrp.setAuxClusterName(property.getValue());
            }
            else if (property.getName().equals("primary"))
            {
                rcgrp.setPrimary(property.getValue());
            }
            else if (property.getName().equals("state"))
            {
                rcgrp.setState(property.getValue());
            }
            else if (property.getName().equals("relationship_count"))
            {
                // An empty or null value leaves the count unset. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                if (property.getValue() != null &&
                    property.getValue().length() > 0)
                {
                    rcgrp.setRelationshipCount(Integer.valueOf(property.getValue()));
                }
            }
            else if (property.getName().equals("freeze_time"))
            {
                rcgrp.setFreezeTime(property.getValue());
            }
            else if (property.getName().equals("status"))
            {
                rcgrp.setStatus(property.getValue());
            }
            else if (property.getName().equals("sync"))
            {
                rcgrp.setSync(property.getValue());
            }
            else if (property.getName().equals("copy_type"))
            {
                rcgrp.setCopyType(property.getValue());
            }
            else if (property.getName().equals("cycling_mode"))
            {
                rcgrp.setCyclingMode(property.getValue());
            }
            else if (property.getName().equals("cycle_period_seconds"))
            {
                // Same rule as relationship_count: blank leaves the period unset, and non-numeric
                // text throws.
                if (property.getValue() != null &&
                    property.getValue().length() > 0)
                {
                    rcgrp.setCyclePeriodSeconds(Integer.valueOf(property.getValue()));
                }
            }
            else if (property.getName().equals("RC_rel_id"))
            {
                // A set id means the previous pair is complete and must be flushed before this id
                // overwrites it. On the first RC_rel_id the entry is still empty, so nothing is
                // added.
                if (mirrorInfo.getIbmSvcId() != null)
                {
                    if (getUids)
                    {
                        // Issues one CLI lookup per relationship; the mirror's primary key becomes
                        // the entry's unique id.
                        IBMSVCMirror mirror = providerMirror.getMirrorWithIbmId(client, mirrorInfo.getIbmSvcId(), level);
                        mirrorInfo.setUniqueId(mirror.getPrimaryKey());
                    }
                    else
                    {
                        // Without uids, the raw relationship id doubles as the unique id, so no
                        // further commands run. getRCConsistGroupName relies on this path.
                        mirrorInfo.setUniqueId(mirrorInfo.getIbmSvcId());
                    }
                    mirrors.add(mirrorInfo);
                    mirrorInfo = new MirrorInfo();
                }
                // The id is set only after the flush, so it belongs to the fresh entry that the
                // following RC_rel_name fills in.
                mirrorInfo.setIbmSvcId(property.getValue());
            }
            else if (property.getName().equals("RC_rel_name"))
            {
                // The name goes onto whatever entry is pending, so it must come after its
                // RC_rel_id in the output.
                mirrorInfo.setName(property.getValue());
            }
        }
        //Don't forget the last entry.
        if (mirrorInfo.getIbmSvcId() != null)
        {
            // Repeats the flush for the final pending pair, which no later RC_rel_id would
            // trigger.
            if (getUids)
            {
                IBMSVCMirror mirror = providerMirror.getMirrorWithIbmId(client, mirrorInfo.getIbmSvcId(), level);
                mirrorInfo.setUniqueId(mirror.getPrimaryKey());
            }
            else
            {
                mirrorInfo.setUniqueId(mirrorInfo.getIbmSvcId());
            }
            mirrors.add(mirrorInfo);
            // setMirrors is only reached when at least one RC_rel_id was seen; a group with no
            // relationships never has its mirrors set here.
            rcgrp.setMirrors(mirrors.toArray(new MirrorInfo[mirrors.size()]));
        }
        
        if (getUids)
        {
            // The unique key is the system key, a dot, then the group id; for example, system key
            // S1 and id 3 give "S1.3". If the output had no id property, rcgrpId stays null and
            // the key ends in "null".
            rcgrp.setPrimaryKey(client.getSystemInfo().getPrimaryKey() + "." + rcgrpId);
        }
        else
        {
            rcgrp.setPrimaryKey(rcgrpId);
        }
        return rcgrp;
    }
    
    public IBMSVCRCConsistGroup getRCConsistGroup(IBMSVCClient  client,    final String rccgUniqueId, LogLevel level)
    {
        // The group is fetched before the unique id is verified, so a failed lookup surfaces ahead
        // of a verification failure.
        RCConsistGroupUniqueId rcuid = RCConsistGroupUniqueId.parseUniqueId(client, rccgUniqueId);
        IBMSVCRCConsistGroup rccg = getRCConsistGroupWithIbmId(client, rcuid.getRcgrpId(), level);
        resourceIdUtil.verifyRCConsistGroupUniqueId(client, rccgUniqueId, rcuid);
        return rccg;
    }
    
    public IBMSVCRCConsistGroup getRCConsistGroupWithIbmId(final IBMSVCClient client, final String rccgIbmId, LogLevel level)
    {
        // Defaults getUids to true, so external callers get resolved relationship keys and a
        // system-qualified primary key.
        return getRCConsistGroupWithIbmId(client, rccgIbmId, true, level);
    }
    
    public IBMSVCRCConsistGroup getRCConsistGroupWithIbmId(final IBMSVCClient client, final String rccgIbmId, final boolean getUids, LogLevel level)
    {
        IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
        List<String> params = new ArrayList<>();
        params.add("-delim"); 
        params.add(",");
        // Naming a group makes lsrcconsistgrp return detailed output, one property per line, which
        // parseDetailedOutput below reads as a single property list.
        params.add(quoteArg(rccgIbmId));
        IBMSVCCliResult result = connection.executeIBMCliLog(level, "lsrcconsistgrp", params.toArray(new String[params.size()]));
        
        IBMSVCOutputProperty[] props = IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ",");
        return buildIBMSVCRCConsistGroup(client, props, getUids, level);
    }
    
    public IBMSVCRCConsistGroup createRCConsistGroup(
            IBMSVCClient client, IBMSVCRCConsistGroupCreateParam param, LogLevel level)
    {
        // Flow: run mkrcconsistgrp, take the new id from the first output line, and read the
        // created group back so the caller gets a fully built object.
        IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

        String[] commandParams = createRCConsistGroupParams(param);
        IBMSVCCliResult result = null;
        try
        {
            // result stays null unless the command succeeds or the accepted warning path fills it
            // in.
            result = connection.executeIBMCliLog(level, "mkrcconsistgrp", commandParams);
        }
        catch (IBMSVCExecCommandException e)
        {
            // The warning is accepted only when its stdout was captured; any other error code, or
            // a null code, is rethrown unchanged.
            if (e.getErrorCode() != null && e.getErrorCode().equals("CMMVC6372W"))
            {
                // Warning CMMVC6372W is treated as success as long as it still carries the command output.
                if (e.getStdout() == null)
                    throw e;
                
                // The exception's stdout and stderr are rebuilt into a normal result so the id
                // parsing below works the same on both paths.
                result = new IBMSVCCliResult(e.getStdout(), e.getStderr());
            }
            else
            {
                throw e;
            }
        }
        
        // The id can only be read from stdout, so no output at all is a creation failure.
        if (result.getStdout().length == 0)
        {
            throw new IBMSVCRCConsistGroupCreateException("Output of mkrcconsistgrp command is empty.");
        }
        
        // Only the first line is examined. For example, a line containing "successfully created"
        // and "[5]" yields the id "5".
        String output = result.getStdout()[0];
        
        //Look for successfully created
        if (!output.contains("successfully created"))
        {
            throw new IBMSVCRCConsistGroupCreateException("successfully created is not found in output of mkrcconsistgrp command.");
        }
        
        //Look for the id
        int i = output.indexOf('[');
        if (i == -1)
        {
            throw new IBMSVCRCConsistGroupCreateException("[ is not found in output of mkrcconsistgrp command.");
        }
        // The search for ']' starts at the '[' position, so a ']' appearing earlier in the line is
        // ignored.
        int j = output.indexOf(']', i);
        if (j == -1)
        {
            throw new IBMSVCRCConsistGroupCreateException("] is not found in output of mkrcconsistgrp command.");
        }
        // Adjacent brackets, "[]", would give an empty id, so this case is rejected.
        if (j == i + 1)
        {
            throw new IBMSVCRCConsistGroupCreateException("Mirror Consistent Group id is not found in output of mkrcconsistgrp command.");
        }
        // substring excludes both brackets; the text between them is treated as the group id, not
        // a display name.
        String name = output.substring(i + 1, j);
        
        //Now get the mirror consistent group
        return getRCConsistGroupWithIbmId(client, name, level);
    }
    
    /**
     * Adds -name and -cluster only when set, and no positional id because the group does not exist
     * yet. An empty param yields an empty argument array.
     */
    private String[] createRCConsistGroupParams(IBMSVCRCConsistGroupCreateParam param)
    {
        List<String> params = new ArrayList<>();
        if (param.getName() != null)
        {
            params.add("-name"); 
            params.add(quoteArg(param.getName()));
        }
        if (param.getClusterIdOrName() != null)
        {
            params.add("-cluster");
            params.add(quoteArg(param.getClusterIdOrName()));
        }
        return params.toArray(new String[params.size()]);
    }

    public void changeRCConsistGroup(
        final IBMSVCClient  client,
        final String        rccgUniqueId,
        final IBMSVCRCConsistGroupChangeParam   param,
        LogLevel level
        )
    {
        RCConsistGroupUniqueId rcuid = RCConsistGroupUniqueId.parseUniqueId(client, rccgUniqueId);
        // Unlike getRCConsistGroup, the unique id is verified before any command runs, so a
        // mismatched id never reaches chrcconsistgrp.
        resourceIdUtil.verifyRCConsistGroupUniqueId(client, rccgUniqueId, rcuid);
        changeRCConsistGroupWithIbmId(client, rcuid.getRcgrpId(), param, level);
    }
    
    public void changeRCConsistGroupWithIbmId(
        final IBMSVCClient  client,
        final String        rccgIbmId,
        final IBMSVCRCConsistGroupChangeParam   param,
        LogLevel level
        )
    {
        IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
        String[] commandParams = changeRCConsistGroupParams(rccgIbmId, param);
        IBMSVCCliResult result = connection.executeIBMCliLog(level, "chrcconsistgrp", commandParams);
        // Any stdout is treated as failure even though the command returned, because success is
        // defined as silent output.
        if (result.getStdout() != null && result.getStdout().length > 0)
        {
            throw new IBMSVCRCConsistGroupChangeException("Output of chrcconsistgrp command is not empty,"
                    + " but there should be no feedback if the command succeeded.");
        }
    }
    
    /**
     * Options are emitted in a fixed order: name, cycle period, cycling mode, -global and -metro
     * flags, then the id. The two flags are added only when explicitly true; null or false leaves
     * them out.
     */
    private String[] changeRCConsistGroupParams(
        final String        rccgIbmId,
        final IBMSVCRCConsistGroupChangeParam   param
        )
    {
        List<String> params = new ArrayList<>();
        if (param.getName() != null)
        {
            params.add("-name"); 
            params.add(quoteArg(param.getName()));
        }
        if (param.getCyclePeriodSeconds() != null)
        {
            params.add("-cycleperiodseconds");
            // The numeric period is passed unquoted through String.valueOf, unlike the string
            // options.
            params.add(String.valueOf(param.getCyclePeriodSeconds()));
        }
        if (param.getCyclingMode() != null)
        {
            params.add("-cyclingmode");
            params.add(quoteArg(param.getCyclingMode()));
        }
        if (param.getGlobal() != null && param.getGlobal() == true)
        {
            params.add("-global");
        }
        if (param.getMetro() != null && param.getMetro() == true)
        {
            params.add("-metro");
        }
        params.add(quoteArg(rccgIbmId));
        return params.toArray(new String[params.size()]);
    }
    
    public void switchRCConsistGroup(
            final IBMSVCClient  client,
            final String        rccgUniqueId,
            final IBMSVCRCConsistGroupSwitchParam  param,
            LogLevel level
            )
    {
        RCConsistGroupUniqueId rcuid = RCConsistGroupUniqueId.parseUniqueId(client, rccgUniqueId);
        // Verification happens before the switch command is built, as in the change path.
        resourceIdUtil.verifyRCConsistGroupUniqueId(client, rccgUniqueId, rcuid);
        switchRCConsistGroupWithIbmId(client, rcuid.getRcgrpId(), param, level);
    }
    
    public void switchRCConsistGroupWithIbmId(
            final IBMSVCClient     client,
            final String           rccgIbmId,
            final IBMSVCRCConsistGroupSwitchParam  param,
            LogLevel level
            )
    {
        IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
        String[] commandParams = switchRCConsistGroupParams(rccgIbmId, param);
        // Any stdout from switchrcconsistgrp raises IBMSVCRCConsistGroupChangeException, the same
        // type the change path uses.
        IBMSVCCliResult result = connection.executeIBMCliLog(level, "switchrcconsistgrp", commandParams);
        if (result.getStdout() != null && result.getStdout().length > 0)
        {
            throw new IBMSVCRCConsistGroupChangeException("Output of switchrcconsistgrp command is not empty,"
                    + " but there should be no feedback if the command succeeded.");
        }
    }
    
    private String[] switchRCConsistGroupParams(final String rccgIbmId, final IBMSVCRCConsistGroupSwitchParam  param)
    {
        List<String> params = new ArrayList<String>();
        // -primary is sent only when the param names one; otherwise only the group id is passed.
        if (param.getPrimary() != null)
        {
            params.add( "-primary");
            params.add( quoteArg(param.getPrimary()));
        }
        params.add(quoteArg(rccgIbmId));
        return params.toArray(new String[params.size()]);
    }   
    
    public void startRCConsistGroup(
            final IBMSVCClient  client,
            final String        rccgUniqueId,
            final IBMSVCRCConsistGroupStartParam param,
            LogLevel level)
    {
        RCConsistGroupUniqueId rcuid = RCConsistGroupUniqueId.parseUniqueId(client, rccgUniqueId);
        resourceIdUtil.verifyRCConsistGroupUniqueId(client, rccgUniqueId, rcuid);
        startRCConsistGroupWithIbmId(client, rcuid.getRcgrpId(), param, level);
    }
    
    public void startRCConsistGroupWithIbmId(
        final IBMSVCClient      client,
        final String            rccgIbmId,
        final IBMSVCRCConsistGroupStartParam param,
        LogLevel level)
    {
        IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
        
        // The name is looked up only for the log messages; this runs an extra lsrcconsistgrp call
        // before the start command.
        String name = getRCConsistGroupName(client, rccgIbmId);
        
        LogUtil.jobLog(logger, "Starting RemoteCopy consistency group " + name +
                " on node " + client.getSystemInfo().getName());
        // The flag lets the finally block choose between the success and the failure log, while
        // the exception itself passes through unchanged.
        boolean failed = false;
        try
        {
            String[] commandParams = startRCConsistGroupParams(rccgIbmId, param);
            IBMSVCCliResult result = connection.executeIBMCliLog(level, "startrcconsistgrp", commandParams);
            if (result.getStdout() != null && result.getStdout().length > 0)
            {
                throw new IBMSVCRCConsistGroupChangeException(
                    "Output of startrcconsistgrp command is not empty, but there should be no feedback if the command succeeded.");
            }
        }
        catch (Exception e)
        {
            failed = true;
            // e is effectively final, so this rethrow keeps the try block's own exception types,
            // and the method needs no throws clause for Exception.
            throw e;
        }
        finally
        {
            if (failed)
            {
                LogUtil.jobLogError(logger, "Failed to start RemoteCopy consistency group " + name + 
                        " on node " + client.getSystemInfo().getName());
            }
            else
            {
                LogUtil.jobLog(logger, "Started RemoteCopy consistency group " + name + 
                        " on node " + client.getSystemInfo().getName());
            }
        }
    }
    
    /**
     * Uses getUids false so that no mirror lookups run, and passes a null log level. Any failure
     * is swallowed, and the raw id is returned so that logging can never stop start or stop.
     */
    private String getRCConsistGroupName(IBMSVCClient client, final String rccgIbmId)
    {
        String name = rccgIbmId;
        try
        {
            IBMSVCRCConsistGroup cg = getRCConsistGroupWithIbmId(client, rccgIbmId, false, null);
            if (cg != null && cg.getName() != null)
            {
                name = cg.getName();
            }
        }
        catch (Exception e)
        {
        }
        return name;
    }
    
    private String[] startRCConsistGroupParams(final String rccgIbmId, final IBMSVCRCConsistGroupStartParam param)
    {
        // Option order is -primary, then -force and -clean only when explicitly true, then the id
        // last.
        List<String> params = new ArrayList<String>();
        if (param.getPrimary() != null)
        {
            params.add( "-primary");
            params.add( quoteArg(param.getPrimary()));
        }
        if (param.getForce() != null && param.getForce() == true)
        {
            params.add("-force");
        }
        if (param.getClean() != null && param.getClean() == true)
        {
            params.add("-clean");
        }
        params.add(quoteArg(rccgIbmId));
        return params.toArray(new String[params.size()]);
    } 
    
    public void stopRCConsistGroup(
            final IBMSVCClient  client,
            final String        rccgUniqueId,
            final IBMSVCRCConsistGroupStopParam param,
            LogLevel level)
    {
        RCConsistGroupUniqueId rcuid = RCConsistGroupUniqueId.parseUniqueId(client, rccgUniqueId);
        resourceIdUtil.verifyRCConsistGroupUniqueId(client, rccgUniqueId, rcuid);
        stopRCConsistGroupWithIbmId(client, rcuid.getRcgrpId(), param, level);
    }
    
    public void stopRCConsistGroupWithIbmId(
        final IBMSVCClient      client,
        final String            rccgIbmId,
        final IBMSVCRCConsistGroupStopParam param,
        LogLevel level)
    {
        IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
        
        // Same name lookup as the start path; the result only affects the log text.
        String name = getRCConsistGroupName(client, rccgIbmId);
        
        LogUtil.jobLog(logger, "Stopping RemoteCopy consistency group " + name + 
                " on node " + client.getSystemInfo().getName());
        // Mirrors the start path: the failure log fires only when the command or the stdout check
        // throws.
        boolean failed = false;
        try
        {
            String[] commandParams = stopRCConsistGroupParams(rccgIbmId, param);
            IBMSVCCliResult result = connection.executeIBMCliLog(level, "stoprcconsistgrp", commandParams);
            if (result.getStdout() != null && result.getStdout().length > 0)
            {
                throw new IBMSVCRCConsistGroupChangeException(
                    "Output of stoprcconsistgrp command is not empty, but there should be no feedback if the command succeeded.");
            }
        }
        catch (Exception e)
        {
            failed = true;
            throw e;
        }
        finally
        {
            if (failed)
            {
                LogUtil.jobLogError(logger, "Failed to stop RemoteCopy consistency group " + name + 
                        " on node " + client.getSystemInfo().getName());
            }
            else
            {
                LogUtil.jobLog(logger, "Stopped RemoteCopy consistency group " + name + 
                        " on node " + client.getSystemInfo().getName());
            }
        }
    }
    
    private String[] stopRCConsistGroupParams(final String rccgIbmId, final IBMSVCRCConsistGroupStopParam param)
    {
        // -access is added only when explicitly true; null or false sends just the quoted id.
        List<String> params = new ArrayList<String>();
        if (param.getAccess() != null && param.getAccess() == true)
        {
            params.add("-access");
        }
        params.add(quoteArg(rccgIbmId));
        return params.toArray(new String[params.size()]);
    }
    
    public void deleteRCConsistGroup(
            final IBMSVCClient  client,
            final String        rccgUniqueId,
            final IBMSVCRCConsistGroupDeleteParam   param,
            LogLevel level
            )
    {
        RCConsistGroupUniqueId rcuid = RCConsistGroupUniqueId.parseUniqueId(client, rccgUniqueId);
        // The unique id is checked before rmrcconsistgrp runs, so a mismatch deletes nothing.
        resourceIdUtil.verifyRCConsistGroupUniqueId(client, rccgUniqueId, rcuid);
        deleteRCConsistGroupWithIbmId(client, rcuid.getRcgrpId(), param, level);
    }
    
    public void deleteRCConsistGroupWithIbmId(
            final IBMSVCClient     client,
            final String           rccgIbmId,
            final IBMSVCRCConsistGroupDeleteParam   param,
            LogLevel level
            )
    {
        IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();
        String[] commandParams = deleteRCConsistGroupParams(rccgIbmId, param);
        // Any stdout from rmrcconsistgrp is treated as a failure and raised as
        // IBMSVCRCConsistGroupChangeException.
        IBMSVCCliResult result = connection.executeIBMCliLog(level, "rmrcconsistgrp", commandParams);
        if (result.getStdout() != null && result.getStdout().length > 0)
        {
            throw new IBMSVCRCConsistGroupChangeException(
                "Output of rmrcconsistgrp command is not empty, but there should be no feedback if the command succeeded.");
        }
    }
    
    private String[] deleteRCConsistGroupParams(final String rccgIbmId, final IBMSVCRCConsistGroupDeleteParam param)
    {
        // -force is added only when explicitly true; the id is always last.
        List<String> params = new ArrayList<>();
        if (param.getForce() != null && param.getForce() == true)
        {
            params.add("-force");
        }
        params.add(quoteArg(rccgIbmId));
        return params.toArray(new String[params.size()]);
    } 
    
    /**
     * Wraps the value in double quotes and puts a backslash before each ", \, $ and `. For
     * example, a"b$ becomes "a\"b\$". A null value becomes the quoted text "null" via
     * String.valueOf.
     */
    private static String quoteArg(final Object value)
    {
        String text = String.valueOf(value);
        // The capacity covers only the two quotes; the builder grows if any escapes are added.
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('"');
        for (char c : text.toCharArray())
        {
            if (c == '"' || c == '\\' || c == '$' || c == '`')
            {
                sb.append('\\');
            }
            sb.append(c);
        }
        sb.append('"');
        return sb.toString();
    }
}
