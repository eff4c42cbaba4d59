/*
 * Implements the provider for FCM nodes. It turns stored node records into connections, runs the
 * node's command-line tool over those connections, parses the output into typed results, and keeps
 * node records through two DAOs. Every command goes through executeCli, which writes standard
 * output to a temp file, hands that file to a Processor subclass chosen by the caller, and returns
 * the exit status so the caller can check it. Registration and refresh both run inquire_config and
 * -V, validate the results, then build a DTO; registration also derives a unique id from the
 * host's network interfaces. The DAOs and the optional prototype Connection are injected through
 * setters.
 */
package com.seldevel.ecx.ibmproviderfcm.impl;

import com.seldevel.ecx.ibmproviderfcm.Provider;
import com.seldevel.ecx.ibmproviderfcm.exception.CLIConnectionValidationException;
import com.seldevel.ecx.ibmproviderfcm.exception.CLIExecCommandException;
import com.seldevel.ecx.ibmproviderfcm.exception.XSBFCMParserBackupException;
import com.seldevel.ecx.ibmproviderfcm.exception.XSBFCMVersionException;
import com.seldevel.ecx.ibmproviderfcm.exception.XSBNoVcenterServerConfiguredException;
import com.seldevel.ecx.ibmproviderfcm.exception.XSBNodeAlreadyExistsException;
import com.seldevel.ecx.ibmproviderfcm.impl.cli.CliConnection;
import com.seldevel.ecx.ibmproviderfcm.type.Client;
import com.seldevel.ecx.ibmproviderfcm.type.ClientParam;
import com.seldevel.ecx.ibmproviderfcm.type.Connection;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackup;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackupDetail;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmDeviceClass;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmFlashCopy;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVM;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.XSBInvalidFilterException;
import com.syncsort.dp.xsb.commons.parser.processor.Backup;
import com.syncsort.dp.xsb.commons.parser.processor.Inquire;
import com.syncsort.dp.xsb.commons.parser.processor.NetworkIfConfig;
import com.syncsort.dp.xsb.commons.parser.processor.NetworkIpAddr;
import com.syncsort.dp.xsb.commons.parser.processor.Phase;
import com.syncsort.dp.xsb.commons.parser.processor.Processor;
import com.syncsort.dp.xsb.commons.parser.processor.Section;
import com.syncsort.dp.xsb.commons.parser.processor.SectionDeviceClass;
import com.syncsort.dp.xsb.commons.parser.processor.SectionVMware;
import com.syncsort.dp.xsb.commons.parser.processor.Task;
import com.syncsort.dp.xsb.commons.parser.processor.Version;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.IbmFcmNodeDAO;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeDTO;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeQueryCriteria;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;
import com.syncsort.dp.xsb.persistence.dto.SortCriteria;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProviderImpl implements Provider {

    private static final Logger       logger = LoggerFactory.getLogger(ProviderImpl.class);
    /**
     * Reads, creates, updates, deletes and queries node records, and must be set before any method
     * that touches stored nodes.
     */
    private IbmFcmNodeDAO             ibmFcmNodeDAO;
    /**
     * Used only by getCred, to load the stored user and its encrypted password.
     */
    private IdentityUserDAO           identityUserDAO;

    // Prototype connection; when not set, a CliConnection is created per client.
    private Connection connection;

    /**
     * Builds the connection from the prototype's newInstance when one is set, otherwise from a new
     * CliConnection, and wraps it in a Client together with the same parameters.
     */
    @Override
    public Client createConnection(ClientParam param) {
        logger.info(String.format("Connection created (%s).", param.getHostAddress()));
        Connection connection2 = null;

        if (null == connection) {
            connection2 = new CliConnection(param);
        }
        else {
            connection2 = connection.newInstance(param);
        }

        Client client = new Client(connection2, param);
        return client;
    }
    /**
     * Resolves the stored node, including its credentials, to parameters first, so identityUserDAO
     * must be set.
     */
    @Override
    public Client createConnection(IbmFcmNodeDTO dto) {
        ClientParam param = toClientParam(dto);

        return createConnection(param);
    }

    /**
     * Looks up the node's credentials through the user href, then copies each optional connection
     * setting from the DTO by property name through Utility.update.
     */
    @Override
    public ClientParam toClientParam(IbmFcmNodeDTO dto) {
        ObjWithHref user = dto.getUser();
        String userHref = user.getHref();
        Credential cred = getCred(userHref);
        // Host address, user reference, decrypted credentials and site id go into the constructor;
        // the remaining settings are applied after it.
        ClientParam retVal = new ClientParam(dto.getHostAddress(), user, cred.getUsername(), cred.getPassword(), dto.getSiteId());
        Utility.update(retVal, "channelConnectRetryCount", dto.getChannelConnectRetryCount());
        Utility.update(retVal, "sessionConnectTimeout", dto.getSessionConnectTimeout());
        Utility.update(retVal, "serverAliveCountMax", dto.getServerAliveCountMax());
        Utility.update(retVal, "serverAliveInterval", dto.getServerAliveInterval());
        Utility.update(retVal, "commandTimeout", dto.getCommandTimeout());
        Utility.update(retVal, "comment", dto.getComment());
        Utility.update(retVal, "description", dto.getDescription());
        Utility.update(retVal, "name", dto.getName());
        Utility.update(retVal, "vmCliPath", dto.getVmCliPath());
        Utility.update(retVal, "vmCliFilename", dto.getVmCliFilename());

        return retVal;
    }
    /**
     * The user id is the text after the last '/' of the href: for .../users/42 it is 42. With no
     * '/', lastIndexOf gives -1, the increment makes it 0, and the whole href is used. A
     * non-numeric id makes Long.valueOf throw NumberFormatException. The stored password is
     * decrypted with the properties saved alongside the user.
     */
    @Override
    public Credential getCred(String userHref) {
        int idx = userHref.lastIndexOf('/');
        idx++;
        String userId = userHref.substring(idx);
        IdentityUserDTO userDto = identityUserDAO.read(Long.valueOf(userId));
        ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(userDto.getProperties());
        String decryptedPassword = PasswordUtils.decryptPassword(userDto.getPassword(), resProps);
        Credential cred = new Credential();
        cred.setUsername(userDto.getUsername());
        cred.setPassword(decryptedPassword);

        return cred;
    }

    /**
     * Runs inquire_config and -V on the node, validates both results, and stores a new record.
     * Only CLI execution failures are wrapped, as a connection validation error carrying the host
     * address. Version and vCenter exceptions from validateNode pass through unchanged, and a
     * duplicate record becomes XSBNodeAlreadyExistsException.
     */
    @Override
    public Long register(Client client) {
        Task task = null;
        Version version = null;
        try {
            task = callInquireConfig(client);
            version = callVersion(client);
            validateNode(task, version);
        }
        catch (CLIExecCommandException e) {
            CLIConnectionValidationException clie = new CLIConnectionValidationException(
                String.format("Failure to validate IBM Spectrum Protect CLI existence (host=%s).",client.getClientParam().getHostAddress()), e);
            clie.setParams(new Object[] {client.getClientParam().getHostAddress()});
            throw clie;
        }

        // No unique id is passed here; processDTOUniqueId sets it before the record is created.
        IbmFcmNodeDTO dto = Utility.createIbmFcmNodeDTO(task, version, client, null);
        processDTOUniqueId(client, dto);
        Long retVal;
        try { 
            retVal = ibmFcmNodeDAO.create(dto);
        }
        catch (XSBDuplicateRecordException e) {
            throw new XSBNodeAlreadyExistsException();
        }
        return retVal;
    }

    /**
     * Unlike register, this method does not wrap CLI failures. It also takes the unique id from
     * the stored record instead of deriving it again, so a re-scan keeps the node's identity.
     */
    @Override
    public void refreshNode(Client client, long id) {
        Task task = callInquireConfig(client);
        Version version = callVersion(client);
        validateNode(task, version);
        IbmFcmNodeDTO origDTO = getNode(id);
        IbmFcmNodeDTO newDTO = Utility.createIbmFcmNodeDTO(task, version, client, origDTO.getUniqueId());
        // carry the original id and user over to the new DTO
        newDTO.setId(origDTO.getId());
        newDTO.setUser(origDTO.getUser());
        ibmFcmNodeDAO.update(newDTO);
    }

    @Override
    public void unregister(long id) {
        ibmFcmNodeDAO.delete(id);
    }

    @Override
    public List<IbmFcmNodeDTO> listAll() {
        List<IbmFcmNodeDTO> retVal = ibmFcmNodeDAO.listAll();
        return retVal;
    }

    @Override
    public IbmFcmNodeDTO getNode(long id) {
        IbmFcmNodeDTO retVal = ibmFcmNodeDAO.read(id);
        return retVal;
    }

    @Override
    public void updateNode(IbmFcmNodeDTO dto) {
        ibmFcmNodeDAO.update(dto);
    }

    /**
     * Runs inquire_detail for all FCM backups and converts each parsed backup, skipping any that
     * has no ID.
     */
    @Override
    public List<IbmFcmBackup> listAllBackups(Client client) {
        logger.info("listAllBackups");
        Task task = callInquireDetail(client);
    
        List<IbmFcmBackup> retVal = createIbmFcmBackupList(task, client.getClientParam());
        logger.info(String.format("Found %s backups", retVal.size()));
        return retVal;
    }
    
    /**
     * Needs two CLI calls: inquire_detail for the backup's summary, and inquire for the same id,
     * whose output supplies the VM list and the flash copies. A missing backup surfaces as
     * CLIExecCommandException when the CLI exits with 2, or as XSBFCMParserBackupException when
     * the output holds no backup.
     */
    @Override
    public IbmFcmBackupDetail inquireBackupDetail(Client client, String backupId) {
        Task backupTask = callInquireDetail(client, backupId);
        Task detailTask = callInquireBackup(client, backupId);
    
        Backup backup = ProcessorUtility.getFirstBackup(backupTask);
        if (null == backup) {
            throw new XSBFCMParserBackupException(String.format("No backup found for %s.", backupId));
        }
        IbmFcmBackupDetail retVal = Utility.createIbmFcmBackupDetail(backup, detailTask);
        List<IbmFcmVM> vmList = createIbmFcmVMList(detailTask);
        retVal.setVms(vmList);    
        List<IbmFcmFlashCopy> flashCopyList = createIbmFcmFlashCopyList(detailTask);
        retVal.setFlashCopies(flashCopyList);
        return retVal;
    }
    
    /**
     * Uses the inquire output for one backup and builds one VM object per VM instance UUID found
     * in it.
     */
    @Override
    public List<IbmFcmVM> listAllVMs(Client client, String backupId) {
        logger.info("listAllVms");
        Task task = callInquireBackup(client, backupId);
        List<IbmFcmVM> retVal = createIbmFcmVMList(task);
        logger.info(String.format("Found %s VMs (backupid = %s)", retVal.size(), backupId));

        return retVal;
    }
    
    @Override
    public List<IbmFcmFlashCopy> listFlashCopies(Client client, String backupId) {
        Task task = callInquireBackup(client, backupId);
        return createIbmFcmFlashCopyList(task);
    }
    
    /**
     * Converts the JSON filter and sort strings to query criteria before querying the DAO;
     * processFilter describes the accepted format.
     */
    @Override
    public List<IbmFcmNodeDTO> queryNodes(String jsonFilterCriteria, String jsonSortCriteria, int startIndex, int count) {
        return ibmFcmNodeDAO.query(processFilter(jsonFilterCriteria, jsonSortCriteria, startIndex, count));
    }
    
    /**
     * Keeps only the SectionDeviceClass entries among the inquire_config sections, in the order
     * they are returned.
     */
    @Override
    public List<IbmFcmDeviceClass> listDeviceClass(Client client) {
    
        Task task = callInquireConfig(client);
        List<Section> sections = ProcessorUtility.getSections(task);
        List<IbmFcmDeviceClass> retVal = new ArrayList<>();
        for (Section section : sections) {
            if ((Object)section instanceof SectionDeviceClass) {
                SectionDeviceClass device = (SectionDeviceClass)(Object)section;
                retVal.add(Utility.createIbmFcmDeviceClass(device));
            }
        }
    
        return retVal;
    }

    protected Inquire callInquire(Client client) {
        // Any nonzero exit status from db_inquire is treated as an error.
        ResultProcess result = executeCli(client, Inquire.class, "-f db_inquire");
        if (result.getExitStatus() != 0) {
            throw new CLIExecCommandException(String.format("IBM Spectrum Protect db_inquire command failed. (status=%s)", result.getExitStatus()));    
        }
        return (Inquire)result.getProcessor();
    }

    protected Task callInquireDetail(Client client) {
        // Lists details for every FCM backup; any nonzero exit status is an error.
        ResultProcess result = executeCli(client, Task.class, "-f inquire_detail", "-t FCM");
        if (result.getExitStatus() != 0) {
            throw new CLIExecCommandException(String.format("IBM Spectrum Protect inquire_detail command failed. (status=%s)", result.getExitStatus()));    
        }
        return (Task)result.getProcessor();
    }

    /**
     * The backup id is shell-quoted before it goes on the command line. Exit status 2 is treated
     * as the backup not existing, and any other nonzero status is a general failure.
     */
    protected Task callInquireDetail(Client client, String backup) {
        ResultProcess result = executeCli(client, Task.class, "-f inquire_detail", "-t FCM",
                                                              String.format("-B %s", shellQuote(backup)));
        if (result.getExitStatus() == 2) {
            throw new CLIExecCommandException(String.format("IBM Spectrum Protect backup (%s) not found.", backup));       
        }
        else if (result.getExitStatus() != 0) {
            throw new CLIExecCommandException(String.format("IBM Spectrum Protect inquire_detail (backup=%s) command failed. (status=%s)", backup, result.getExitStatus()));    
        }
        return (Task)result.getProcessor();
    }

    /**
     * Unlike callInquireDetail, this method gives the same generic failure for every nonzero
     * status, including 2.
     */
    protected Task callInquireBackup(Client client, String backup) {
        ResultProcess result = executeCli(client, Task.class, "-f inquire",
                                                              String.format("-B %s", shellQuote(backup)));
        if (result. getExitStatus() != 0) {
            throw new CLIExecCommandException(String.format("IBM Spectrum Protect inquire backup(%s) command failed. (status=%s)", backup, result.getExitStatus()));    
        }
        return (Task)result.getProcessor();
    }

    protected Task callInquireConfig(Client client) {
        ResultProcess result = executeCli(client, Task.class, "-f inquire_config", "-t FCM");
        if (result. getExitStatus() != 0) {
            throw new CLIExecCommandException(String.format("IBM Spectrum Protect inquire_config command failed. (status=%s)", result.getExitStatus()));    
        }
        return (Task)result.getProcessor();
    }

    /**
     * Runs the CLI with -V and parses the output into a Version for validateNode.
     */
    protected Version callVersion(Client client) {
        ResultProcess result = executeCli(client, Version.class, "-V");
        if (result. getExitStatus() != 0) {
            throw new CLIExecCommandException(String.format("IBM Spectrum Protect version command failed. (status=%s)", result.getExitStatus()));    
        }
        return (Version)result.getProcessor();
    }
    
    /**
     * Runs a fixed system command rather than the CLI, through executeCommand. Here it serves as a
     * source of interface addresses for the unique id.
     */
    protected NetworkIpAddr callIpAddr(Client client) {
        ResultProcess result = executeCommand(client, NetworkIpAddr.class, "/sbin/ip addr");
        if (result. getExitStatus() != 0) {
            throw new CLIExecCommandException(String.format("%s command failed. (status=%s)", "/sbin/ip addr", result.getExitStatus()));    
        }
        return (NetworkIpAddr)result.getProcessor();
    }
    
    protected NetworkIfConfig callIfConfig(Client client) {
        ResultProcess result = executeCommand(client, NetworkIfConfig.class, "/sbin/ifconfig -a");
        if (result. getExitStatus() != 0) {
            throw new CLIExecCommandException(String.format("(%s) command failed. (status=%s)", "/sbin/ifconfig -a", result.getExitStatus()));    
        }
        return (NetworkIfConfig)result.getProcessor();
    }
    
    
    // Uses the hardware address of the interface bound to the host address;
    // falls back to the vCenter server and user when none is found.
    private void processDTOUniqueId(Client client, IbmFcmNodeDTO dto) {
        
        // The host address is resolved once, so that a host name can be matched against the
        // literal addresses in the command output. If it cannot be resolved, both commands are
        // skipped and the vCenter fallback is used.
        try {
            InetAddress inetAddress = InetAddress.getByName(client.getClientParam().getHostAddress());
            String ipAddress = inetAddress.getHostAddress();
            try {
                // Any failure of ip addr, including a nonzero exit, is logged, and the ifconfig
                // attempt follows.
                NetworkIpAddr addr = callIpAddr(client);
                List<NetworkIpAddr.NetworkIpInterface> interfaces = addr.getInterfaces();
                for (NetworkIpAddr.NetworkIpInterface i : interfaces) {
                    // IPv4 and IPv6 addresses are compared case-insensitively. The first matching
                    // interface ends the method: a match whose hardware address is H gives the id
                    // FCM_H.
                    if ((null != i.getInet()) && i.getInet().equalsIgnoreCase(ipAddress)) {
                        dto.setUniqueId(String.format("FCM_%s",i.getHardwareAddress()));
                        return;
                    }
                    if ((null != i.getInet6()) && i.getInet6().equalsIgnoreCase(ipAddress)) {
                        dto.setUniqueId(String.format("FCM_%s",i.getHardwareAddress()));
                        return;
                    }
                }
            }
            catch (Exception e) {
                logger.warn("Unable to retrieve network interface hardware address for uniqueId. command /sbin/ip addr");
            }                       
            // Reached when ip addr failed or listed no interface carrying the host address.
            try {
                NetworkIfConfig addr = callIfConfig(client);
                List<NetworkIfConfig.NetworkIpInterface> interfaces = addr.getInterfaces();
                for (NetworkIfConfig.NetworkIpInterface i : interfaces) {
                    if ((null != i.getInet()) && i.getInet().equalsIgnoreCase(ipAddress)) {
                        dto.setUniqueId(String.format("FCM_%s", i.getHardwareAddress()));
                        return;
                    }
                    if ((null != i.getInet6()) && i.getInet6().equalsIgnoreCase(ipAddress)) {
                        dto.setUniqueId(String.format("FCM_%s",i.getHardwareAddress()));
                        return;
                    }
                }
            }
            catch (Exception e) {
                logger.warn("Unable to retrieve network interface hardware address for uniqueId.  command /sbin/ifconfig -a");
            }
        }
        catch (UnknownHostException e) {
            logger.warn("Unable to resolve IBM Spectrum Protect server host address.");
        }
    
        // Fallback when no interface matched: the vCenter host name and user form the id, so
        // vcenter01 with user admin gives FCM_vcenter01_admin. When the host name fails
        // Utility.isValidString, the vCenter server value is used instead.
        if (Utility.isValidString(dto.getvCenterServerHostname())) {
            dto.setUniqueId(String.format("FCM_%s_%s", dto.getvCenterServerHostname(), dto.getvCenterServerUser()));
            return;
        }
        dto.setUniqueId(String.format("FCM_%s_%s", dto.getvCenterServer(), dto.getvCenterServerUser()));
        // Logged only on this last fallback path; the earlier returns skip it.
        logger.info(String.format("Node (%s) registered with uniqueId %s", client.getClientParam().getHostAddress(), dto.getUniqueId()));
    }

    /**
     * Fills Constants.COMMAND_PATTERN with the client's CLI path and file name to get the command
     * that executeCli runs.
     */
    private static String getCommand (Client client) {
        return String.format (Constants.COMMAND_PATTERN, client.getCliPath(), client.getCliFilename());
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it as one literal word: a'b becomes 'a'\''b'. A null value becomes the quoted text null
     * through String.valueOf.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
    
    /**
     * Backups with a null or empty ID are logged and left out, so the result can be shorter than
     * the parsed list.
     */
    private static List<IbmFcmBackup> createIbmFcmBackupList(Task task, ClientParam param) {
        List<IbmFcmBackup> result = new ArrayList<>();
        List<Backup> backups = ProcessorUtility.getBackups(task);
        for (Backup bkup : backups) {
            if ((null == bkup.getId()) || bkup.getId().isEmpty()) {
                logger.warn("Backup found with invalid ID");
                continue;
            }
            result.add(Utility.createIbmFcmBackup(bkup));
        }
    
        return result;
    }

    /**
     * One VM object is built per VM instance UUID that the parsed output contains, in the order
     * extracted.
     */
    private static List<IbmFcmVM> createIbmFcmVMList(Task task) {
        List<IbmFcmVM> retVal = new ArrayList<>();
        List<String> vmInstanceUUIDs = ProcessorUtility.extractVMInstanceUUIDs(task);
        for (String id : vmInstanceUUIDs) {
            retVal.add(Utility.createIbmFcmVM(task, id ));
        }
    
        return retVal;
    }

    /**
     * Flash copies come only from the first phase whose name is FLASH, compared
     * case-insensitively. Output with no such phase gives an empty list rather than an error.
     */
    private static List<IbmFcmFlashCopy> createIbmFcmFlashCopyList(Task task) {
        List<IbmFcmFlashCopy> retVal = new ArrayList<>();
    
        List<Phase> phases = ProcessorUtility.getPhases(task);
        Phase flashPhase = null;
        for (Phase p : phases) {
            if (p.getName().equalsIgnoreCase("FLASH")) {
                flashPhase = p;
                break;
            }
        }
    
        if (null == flashPhase) {
            return retVal;
        }
    
        List<Phase.FlashCopy> copies = flashPhase.getFlashCopies();
        for (Phase.FlashCopy f : copies) {
            retVal.add(Utility.toIbmFcmFlashCopy(f));
        }
    
        return retVal;
    }

    /**
     * The filter is a JSON array of objects with property, op and value; for example
     * [{"property":"siteId","op":"IN","value":["1","2"]}] gives site ids 1 and 2. A filter string
     * that is not a JSON array becomes XSBInvalidFilterException.
     */
    private IbmFcmNodeQueryCriteria processFilter (String jsonFilterData,String  jsonSortData, int startIndex, int count) {
    
        IbmFcmNodeQueryCriteria retVal = new IbmFcmNodeQueryCriteria();
    
        retVal.setStartIndex(startIndex);
        retVal.setRequestCount(count);
        if (null != jsonFilterData) {
            JSONArray jsonFilterArray;
            try {
                jsonFilterArray = (JSONArray)JSONSerializer.toJSON(jsonFilterData);
            }
            catch (ClassCastException e) {
                throw new XSBInvalidFilterException();
            }
    
            for (int i = 0; i < jsonFilterArray.size(); i++) {
                JSONObject jsonFilter = jsonFilterArray.getJSONObject(i);
                List<String> values = new ArrayList<>();
                String propertyName = jsonFilter.getString("property");
                String op = jsonFilter.getString("op");
                JSONArray jsonValueArray = jsonFilter.optJSONArray("value");
                // Only IN, EQ and = are accepted, in any case; any other operator rejects the
                // whole filter.
                if (!op.equalsIgnoreCase("IN") && !op.equalsIgnoreCase("EQ") && !op.equalsIgnoreCase("=")) {
                    throw new XSBInvalidFilterException();
                }
    
                // value may be a single string or an array; both end up as a list of strings.
                if (null == jsonValueArray) {
                    values.add(jsonFilter.getString("value"));
                }
                else {
                    for (int c = 0; c < jsonValueArray.size(); c++) {
                        values.add(jsonValueArray.getString(c));
                    }
                }
    
                // Property names match case-insensitively, and filters on any other property are
                // ignored without error.
                if (propertyName.equalsIgnoreCase("name")) {
                    retVal.setName(values);
                }
                else if (propertyName.equalsIgnoreCase("hostAddress")) {
                    retVal.setHostAddress(values);
                }
                else if (propertyName.equalsIgnoreCase("siteId")) {
                    List<Long> vLong = new ArrayList<>();
                    for (String s : values) {
                        // A non-numeric site id makes the Long constructor throw
                        // NumberFormatException.
                        vLong.add(new Long(s));
                    }
                    retVal.setSiteId(vLong);
                }
            }
        }
    
        if (null != jsonSortData) {
            JSONArray jsonSortArray = (JSONArray)JSONSerializer.toJSON(jsonSortData);
            List<SortCriteria> sortCriterias = new ArrayList<>();
            for (int i = 0; i < jsonSortArray.size(); i++) {
                JSONObject jsonObject = jsonSortArray.getJSONObject(i);
                String key =jsonObject.getString("property");
                // Only DESC, in any case, sorts descending; any other direction, including a
                // misspelling, sorts ascending.
                SortCriteria.SortOrderType direction = jsonObject.getString("direction").equalsIgnoreCase("DESC")
                                                           ? SortCriteria.SortOrderType.DESCENDING
                                                           : SortCriteria.SortOrderType.ASCENDING;
                sortCriterias.add(new SortCriteria(key, direction));
            }
        }

        return retVal;
    }

    /**
     * Runs the given command string as it is, with the client's command timeout. It is used for
     * system commands rather than the CLI.
     */
    protected ResultProcess executeCommand(Client client, Class<? extends Processor> processorClass, String command, String... args) {
        return executeCli(client.getConnection(), Long.valueOf(client.getClientParam().getCommandTimeout()), command, processorClass, args);
    }
    
    /**
     * Runs the node's CLI, whose path comes from getCommand, with the given arguments and the
     * client's command timeout.
     */
    protected ResultProcess executeCli(Client client, Class<? extends Processor> processorClass, String... args) {
        return executeCli(client.getConnection(), Long.valueOf(client.getClientParam().getCommandTimeout()), getCommand(client), processorClass, args);
    }
    
    /**
     * Standard output and standard error go to fresh temp files, and only the output file is
     * parsed. An open session is reused through executeSessionCommand; otherwise executeCommand
     * runs the command on its own. The exit status is returned with the parsed result rather than
     * checked, so callers decide which statuses are errors. I/O and reflection failures become
     * CLIExecCommandException, and the finally block deletes both temp files on every path.
     */
    protected ResultProcess executeCli(Connection connection, Long commandTimeout, String command, Class<? extends Processor> processorClass, String... args) {
        Path tempOutFile = null;
        Path tempErrFile = null;
        ResultProcess retVal = null;
        try {
            // createTempFile adds its own unique part to the prefix, so equal timestamps still
            // give distinct files.
            tempOutFile = Files.createTempFile(String.format("EndeavourFCMProviderTempFile_%s_%s", "Out", System.currentTimeMillis()), ".tmp");
            tempErrFile = Files.createTempFile(String.format("EndeavourFCMProviderTempFile_%s_%s", "Err", System.currentTimeMillis()), ".tmp");
            // toRealPath resolves links, so the connection is given the file's actual location.
            File fileOut = new File(tempOutFile.toRealPath().toString());
            File fileErr = new File(tempErrFile.toRealPath().toString());
            int exitStatus = -1;
            if (connection.isSessionOpen()) {
                exitStatus = connection.executeSessionCommand(command, commandTimeout, fileOut, fileErr, args);
            }
            else {
                exitStatus = connection.executeCommand(command, commandTimeout, fileOut, fileErr, args);
            }
            retVal = processResultInFile(processorClass, fileOut, exitStatus);
        }
        catch (IOException | InstantiationException | IllegalAccessException e) {
            throw new CLIExecCommandException(e.getMessage(), e);
        }
        finally {
            Utility.deleteFile(tempOutFile);
            Utility.deleteFile(tempErrFile);
        }
        return retVal;
    }
    
    /**
     * Creates the processor through its no-argument constructor and lets it read the whole output.
     * The line the processor returns is kept as the last line in the result, and the reader is
     * closed even when parsing throws.
     */
    protected ResultProcess processResultInFile(Class<? extends Processor> processorClass, File fileOut, int exitStatus) throws FileNotFoundException, InstantiationException, IllegalAccessException {
        ResultProcess retVal;
        BufferedReader tempOutReader = null;
    
        try {
            tempOutReader  = new BufferedReader(new FileReader(fileOut));
            Processor processor = processorClass.newInstance();
            String lastLine = processor.process(tempOutReader);
            retVal = new ResultProcess(processor, lastLine, exitStatus);
        }
        finally {
            Utility.close(tempOutReader);
        }
        return retVal;
    }
 
    /**
     * The version is checked before the vCenter section, so a node that fails both reports the
     * version error.
     */
    private void validateNode(Task task, Version version) {
        if (!this.isValidFCMVersion(version)) {
            throw new XSBFCMVersionException();
        }    
        if (!this.isValidFCMVcenterNode(task)) {
            throw new XSBNoVcenterServerConfiguredException();
        }    
    }
    
    /**
     * A node passes only when inquire_config has a SectionVMware section whose vCenter server and
     * vCenter user both pass Utility.isValidString.
     */
    private boolean isValidFCMVcenterNode(Task task) {
        List<Section> sections = ProcessorUtility.getSections(task);
        SectionVMware vmware = (SectionVMware)Utility.getSection(sections, SectionVMware.class);
        if (null == vmware) {
            return false;
        }
        String vCenter = vmware.getVcenterServer();
        String vCenterUser = vmware.getvCenterServerUser();
        if (!Utility.isValidString(vCenter) || !Utility.isValidString(vCenterUser)) {
            return false;
        }
        return true;
    }
    
    /**
     * Passes the parts 4, 1 and 3 to Version.isValidVersion, which decides whether the parsed
     * version is accepted.
     */
    private boolean isValidFCMVersion(Version version) {
        return Version.isValidVersion(version, 4, 1, 3);
    }

    public IbmFcmNodeDAO getIbmFcmNodeDAO () {
        return ibmFcmNodeDAO;
    }

    
    public void setIbmFcmNodeDAO (IbmFcmNodeDAO ibmFcmNodeDAO) {
        this.ibmFcmNodeDAO = ibmFcmNodeDAO;
    }

    
    public IdentityUserDAO getIdentityUserDAO () {
        return identityUserDAO;
    }

    
    public void setIdentityUserDAO (IdentityUserDAO identityUserDAO) {
        this.identityUserDAO = identityUserDAO;
    }

    public static Logger getLogger () {
        return logger;
    }

	public Connection getConnection () {
		return connection;
	}
	public void setConnection (Connection connection) {
		this.connection = connection;
	}

}
