package com.seldevel.ecx.ibmproviderfcm.impl;

import com.seldevel.ecx.ibmproviderfcm.type.Client;
import com.seldevel.ecx.ibmproviderfcm.type.ClientParam;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackup;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackupDetail;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmDatastore;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmDeviceClass;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmFlashCopy;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVM;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVMDisk;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.parser.processor.Backup;
import com.syncsort.dp.xsb.commons.parser.processor.Child;
import com.syncsort.dp.xsb.commons.parser.processor.Phase;
import com.syncsort.dp.xsb.commons.parser.processor.Processor;
import com.syncsort.dp.xsb.commons.parser.processor.Run;
import com.syncsort.dp.xsb.commons.parser.processor.Section;
import com.syncsort.dp.xsb.commons.parser.processor.SectionDeviceClass;
import com.syncsort.dp.xsb.commons.parser.processor.SectionVMware;
import com.syncsort.dp.xsb.commons.parser.processor.Task;
import com.syncsort.dp.xsb.commons.parser.processor.Version;
import com.syncsort.dp.xsb.commons.parser.property.SizeUnit;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeDTO;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class. Contains helper methods used by other classes.
 */
public class Utility {
	private static final Logger logger = LoggerFactory.getLogger(Utility.class);
	
	private Utility() {
		
	}
	
	
	public static String serializeProcessor(ObjectMapper mapper, Processor processor) throws JsonGenerationException, JsonMappingException, IOException{
		return mapper.writeValueAsString(processor);
	}
	
	/**
	 * Builds a new mapper on every call. Use the other overload to reuse one.
	 */
	public static String serializeProcessor(Processor processor) throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper mapper = createObjectMapper();
		return mapper.writeValueAsString(processor);
	}
	
	
	/**
	 * Converts through Jackson into a plain map of the processor's properties. This is the form
	 * merged by createAdditionalProperties.
	 */
	public static Map<String, Object> mapProcessor(Processor processor) {
		ObjectMapper mapper = createObjectMapper();
		TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String,Object>>() {};
		HashMap<String, Object> retVal = mapper.convertValue(processor, typeRef);
		return retVal;
	}
	
	public static ObjectMapper createObjectMapper() {
        return StringUtils.createObjectMapper();
	}
	
	/**
	 * Create and populate the IBMFCM node DTO
	 * @param task The task
	 * @param version The version information, may be null
	 * @param client The client
	 * @param uniqueId The unique id of the node
	 */
	public static IbmFcmNodeDTO createIbmFcmNodeDTO(Task task, Version version, Client client, String uniqueId) {
		ClientParam param = client.getClientParam();
		IbmFcmNodeDTO retVal = new IbmFcmNodeDTO();
		List<Section> sections = ProcessorUtility.getSections(task);
		retVal.setUniqueId(uniqueId);
		// The task must contain a SectionVMware section, because its values are read below without
		// a null check.
		SectionVMware vmware = (SectionVMware)getSection(sections, SectionVMware.class);
		//resolve vcenter server to IP and canonical name
		try {
			// Stores the resolved IP and canonical host name. If resolution fails, the configured
			// value is kept as is and the hostname is left unset.
			InetAddress inetAddress = InetAddress.getByName(vmware.getVcenterServer());
			retVal.setvCenterServer(inetAddress.getHostAddress());
			retVal.setvCenterServerHostname(inetAddress.getCanonicalHostName());
		} catch (UnknownHostException e) {
			logger.warn(String.format("Unable to resolve hostname/address (%s)", vmware.getVcenterServer()));
			retVal.setvCenterServer(vmware.getVcenterServer());
		}
		retVal.setvCenterServerUser(vmware.getvCenterServerUser());
		if(version != null) {
			retVal.setVmcliVersion(version.getVmCliVersion());
			retVal.setFcmVersion(version.getFcmVersion());
		}
		
		ResourceProperties resourceProperties = new ResourceProperties();
		// Holds the merged map of every section's properties and is serialized into the DTO's
		// properties below.
		resourceProperties.setProperty("additional_info", createAdditionalProperties(task));
		
		retVal.setComment(param.getComment());
		retVal.setDescription(param.getDescription());
		retVal.setHostAddress(param.getHostAddress());
		retVal.setUser(param.getUser());
		retVal.setServerAliveCountMax(param.getServerAliveCountMax());
		retVal.setServerAliveInterval(param.getServerAliveInterval());
		retVal.setSessionConnectTimeout(param.getSessionConnectTimeout());
		retVal.setChannelConnectRetryCount(param.getChannelConnectRetryCount());
		retVal.setCommandTimeout(param.getCommandTimeout());
		retVal.setSiteId(param.getSiteId());
		retVal.setName(param.getName());
		retVal.setProperties(resourceProperties.serializeAsJSON());
		retVal.setVmCliFilename(client.getCliFilename());
		retVal.setVmCliPath(client.getCliPath());
		
		return retVal;
	}
	
	/**
	 * Create a map of processor properties and their values.
	 * @param task Task
	 */
	public static Map<String, Object> createAdditionalProperties(Task task) {
		List<Section> sections = ProcessorUtility.getSections(task);
		Map<String, Object> retVal = new HashMap<String, Object>();
		// Sections are merged in order, so a key repeated in a later section overwrites the
		// earlier value.
		for(Section s: sections) {
			Map<String, Object> results = mapProcessor(s);
			retVal.putAll(results);
		}
		return retVal;
	}
	
	/**
	 * Helper function to return an individual section from the processor
	 * @param sections
	 * @param sectionClass
	 */
	public static Object getSection(List<Section> sections, Class<? extends Section> sectionClass) {
		// Returns the first section that is an instance of the class, including subclasses, or
		// null if there is none.
		for(Section section:sections) {
			if(sectionClass.isInstance(section)) {
				return section;
			}
		}
		return null;
	}
	
	/**
	 * Trims each element and ends every one with a newline, so ["a ", " b"] becomes "a\nb\n".
	 */
	public static String arrayToString(String[] input) {
		StringBuffer sb = new StringBuffer();
		for(String str:input) {
			sb.append(str.trim()+"\n");
		}
		return sb.toString();
	}
	
	/**
	 * Prints the JSON form to standard output and returns the same text.
	 */
	public static String sysoutObject(Object object){
		JSONObject jsonObject = JSONObject.fromObject(object);
		System.out.println(jsonObject.toString());
		return jsonObject.toString();
	}
	
	/**
	 * Null is ignored and IOException is swallowed, so cleanup never throws a checked exception.
	 */
	public static void close(Closeable c){
		if(c != null){
			try {
				c.close();
			} catch (IOException e) {
			}
		}
		
	}

	public static void flush(Flushable f){
		if(f != null){
			try {
				f.flush();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Also silent when the file is already gone, since Files.delete reports that as an
	 * IOException.
	 */
	public static void deleteFile(Path path){
		if(null != path){
			try {
				Files.delete(path);
			} catch (IOException e) {
			}
		}
	}
	
	public static boolean validString(String value){
		return value != null && !value.isEmpty();
	}
	
	/**
	 * Create all VM disks for a given VM UUID
	 * @param task The processor
	 * @param vmUUID The VM UUID
	 */
	public static List<IbmFcmVMDisk> createIbmFcmVMDisks(Task task, String vmUUID) {
		List<IbmFcmVMDisk> retVal = new ArrayList<IbmFcmVMDisk>();
		List<Disks> disks = ProcessorUtility.disksByUUID(task);
		// Several Disks entries may share a UUID. Disks from all of them are collected in order.
		for(Disks d : disks) {
			if(d.getVmuuid().equals(vmUUID)) {
				retVal.addAll(createIbmFcmVMDisk(d));
			} 
		}
		
		return retVal;
	}
	
	public static List<IbmFcmVMDisk> createIbmFcmVMDisk(Disks disks) {
		List<IbmFcmVMDisk> retVal = new ArrayList<IbmFcmVMDisk>();
		// A Disks entry with no "diskkey" child yields an empty list. Otherwise one IbmFcmVMDisk
		// is created per key value.
		Map<String, List<String>> mapResults = ProcessorUtility.toChildKeyValueHashMap(disks.getDiskinfo());
		List<String> diskKeys = mapResults.get("diskkey");
		if(null == diskKeys) {
			return retVal;
		}
		
		for(String key: diskKeys) {
			retVal.add(createIbmFcmVMDisk(disks, key));
		}
		return retVal;
	}
	
	
	
	/**
	 * Create an IbmFcmVMDisk from a specific disk description. 
	 * @param disks The disk section node
	 * @param diskKey The disk key
	 */
	public static IbmFcmVMDisk createIbmFcmVMDisk(Disks disks, String diskKey) {
		IbmFcmVMDisk diskInfo = new IbmFcmVMDisk();
		List<Child> vmDisks = disks.getDiskinfo();
		
		diskInfo.setVmuuid(disks.getVmuuid());
		diskInfo.setDiskkey(diskKey);
		
		// Matches size text like "40.00 GB" as "40", "00" and "GB", rejoined as "40.00" for
		// SizeUnit.convert. Text without a fractional part, such as "40 GB", does not match, so
		// only the raw size string is stored.
		Pattern sizePattern = Pattern.compile("(\\d+)\\.(\\d+) (\\S+)");
		// parse the parent disk url [URL] FILENAME
		Pattern parentFilePattern = Pattern.compile("^\\[(\\S+)\\] (.*)$");
		
		// Keeps only children whose parent is this disk's "diskkey" entry. If a property repeats,
		// the last one seen wins.
		List<Child> diskChildren = ProcessorUtility.filterByParentKey(vmDisks, "diskkey");
		diskChildren = ProcessorUtility.filterByParentValue(diskChildren, diskKey);
		for(Child c: diskChildren) {
			String key = c.getChildKey();
			if(key.equals("disklabel")) {
				diskInfo.setLabel(c.getChildValue());
			} else if(key.equals("disksize")) {
				String sizeString = c.getChildValue().trim();
				diskInfo.setSize(sizeString);
				Matcher matcher = sizePattern.matcher(sizeString);
				if(matcher.matches()) {
					diskInfo.setSizeBytes(SizeUnit.convert(matcher.group(1) + "." + matcher.group(2), matcher.group(3)));
				}
			} else if(key.equals("parentdiskfile")) {
				String parentDiskFileString = c.getChildValue().trim();
				diskInfo.setParentDiskFile(parentDiskFileString);
				Matcher matcher = parentFilePattern.matcher(parentDiskFileString);
				if(matcher.matches()) {
					diskInfo.setDatastoreName(matcher.group(1));
					diskInfo.setDiskFile(matcher.group(2));
				}
			}	
		}
			
		return diskInfo;
	}
	
	
	/**
	 * Create an IbmFcmVM from the given processor - this method generates the VM
	 * @param task The Task from the Processor
	 * @param vmUUID The VM UUID
	 * @return the IbmFcmVM
	 */
	public static IbmFcmVM createIbmFcmVM(Task task, String vmUUID) {
		IbmFcmVM retVal = new IbmFcmVM();
		Map<String, List<String>> map = ProcessorUtility.extractVmInstanceProperties(task, vmUUID); 
		String taskName = task.getTaskName();
		
		retVal.setDatacenterName(getFirstValue(map, "datacentername"));
		retVal.setEsxHostName(getFirstValue(map, "esxhostname"));
		// A missing "isTemplate" value or any text other than "true" (any case) gives false.
		retVal.setIsTemplate(new Boolean(getFirstValue(map, "isTemplate")));
		retVal.setVmInstanceUUID(getFirstValue(map, "vminstanceuuid"));
		retVal.setVmUUID(vmUUID);
		retVal.setVmName(getFirstValue(map, "vmname"));
		retVal.setVmResourcePoolPath(trimPath(getFirstValue(map, "vmresourcepoolpath")));
		retVal.setVmFolder(trimPath(getFirstValue(map, "vmfolder")));
		List<String> datastoreUrls = getValueList(map, "datastoreurl");
		
		// update the datastores
		List<IbmFcmDatastore> datastores = createIbmFcmDatastores(task, datastoreUrls); 
		retVal.setDatastores(datastores);
	
		// update the VmDisks
		List<IbmFcmVMDisk> ibmFcmVMDisks = createIbmFcmVMDisks(task, vmUUID);
		processIbmFcmVMDisksDatastores(datastores, ibmFcmVMDisks);
		retVal.setVmDisks(ibmFcmVMDisks);
		
		retVal.setBackupName(taskName);
		return retVal;
	}
	
	public static void processIbmFcmVMDisksDatastores(List<IbmFcmDatastore> datastores, List<IbmFcmVMDisk> disks) {
		// Disks whose datastore name matches no datastore keep no URL.
		for(IbmFcmVMDisk d: disks) {
			IbmFcmDatastore datastore = getDatastoreByName(datastores, d.getDatastoreName());
			if(null != datastore) {
				d.setDatastoreURL(datastore.getUrl());
			}
		}
	}
	
	public static IbmFcmDatastore getDatastoreByName(List<IbmFcmDatastore> datastores, String name) {
		for(IbmFcmDatastore d:datastores) {
			if(name != null && name.equals(d.getName())) {
				return d;
			}
		}
		return null;
	}
	
	/**
	 * Create and return datastores from the VM
	 * @param task The task - this method grabs the datastore information from the Backup:SubBackup:....:Run:Phase
	 * @param datastoreUrls A list of URLs for the datastores that the VM uses. 
	 * @return A List of IbmFcmDatastore's
	 */ 
	
	public static List<IbmFcmDatastore> createIbmFcmDatastores(Task task, List<String> datastoreUrls) {
		List<IbmFcmDatastore> retVal = new ArrayList<IbmFcmDatastore>();
		// Only the phases of the first run supply datastore details. One datastore is created per
		// URL, in the given order, and repeated URLs give repeated entries.
		List<Child> phaseChildren = ProcessorUtility.getFirstRunPhasesChildren(task);
		for(String url : datastoreUrls) {
			retVal.add(createIbmFcmDatastore(phaseChildren, url));
		}
		
		return retVal;
	}
	
	/**
	 * Create an individual IbmVMFcmDatastore. 
	 * @param children the phase children 
	 * @param datastoreUrl the datastore URL (key)
	 * @return An instantiated IbmFcmDatastore with properties populated from the children argument
	 */
	public static IbmFcmDatastore createIbmFcmDatastore(List<Child> children, String datastoreUrl) {
		IbmFcmDatastore retVal = new IbmFcmDatastore();
		retVal.setUrl(datastoreUrl);
		List<Child> datastoreChildren = ProcessorUtility.filterByParentKey(children, "datastoreurl");
		datastoreChildren = ProcessorUtility.filterByParentValue(datastoreChildren, datastoreUrl);
		// lunid and datastorename stay null when the phase has no matching child for this URL.
		for(Child c : datastoreChildren) {
			if(c.getChildKey().equals("lunid")) {
				retVal.setLunid(c.getChildValue());
			} else if(c.getChildKey().equals("datastorename")) {
				retVal.setName(c.getChildValue());
			}
		}
		
		return retVal;
	}

	
	public static IbmFcmBackup createIbmFcmBackup(Backup bkup) {
		IbmFcmBackup fcmBackup = new IbmFcmBackup();
		processIbmFcmBackup(fcmBackup, bkup);
		return fcmBackup;
	}
	
	public static IbmFcmBackupDetail createIbmFcmBackupDetail(Backup backup, Task detail) {
		IbmFcmBackupDetail retVal = new IbmFcmBackupDetail();
		String taskName =  detail.getTaskName();
		processIbmFcmBackup(retVal, backup);
		retVal.setType(detail.getBackupType());
		retVal.setMode(detail.getVmBackupMode());
		// Start and end come from the first run only. With no runs they stay unset.
		if(detail.getRuns().size()> 0 ) {
			retVal.setStart(detail.getRuns().get(0).getStart());
			retVal.setEnd(detail.getRuns().get(0).getEnd());
		}
		retVal.setDeviceClass(detail.getDeviceClass());
		
		retVal.setName(taskName);
		return retVal;
	}
	
	public static void processIbmFcmBackup(IbmFcmBackup fcmBackup, Backup bkup) {
		fcmBackup.setBackupId(bkup.getId());
		// The backup id doubles as the name; createIbmFcmBackupDetail later replaces the name with
		// the task name.
		fcmBackup.setName(bkup.getId());
		fcmBackup.setBytesTotal(bkup.getBytesTotal());
		fcmBackup.setStatus(bkup.getStatus());
		fcmBackup.setUsabilityStates(bkup.getUsabilityStates());
		fcmBackup.setTargetSet(bkup.getTargetSet());
	}
	
	/**
	 * Convert a Phase.FlashCopy to an IbmFcmFlashCopy
	 * @param flashCopy Phase.FlashCopy object
	 * @return An IbmFcmFlashCopy object
	 */
	public static IbmFcmFlashCopy toIbmFcmFlashCopy(Phase.FlashCopy flashCopy) {
		IbmFcmFlashCopy retVal = new IbmFcmFlashCopy();
		retVal.setOperation(flashCopy.getOperation());
		retVal.setSource(flashCopy.getSource());
		retVal.setTarget(flashCopy.getTarget());
		retVal.setType(flashCopy.getType());
		return retVal;
	}
	
	
	
	/**
	 * Update an instance's property value. No update is done if the property value is null
	 * @param instance The instance to update
	 * @param propertyName The property name
	 * @param propertyValue The new property value
	 */
	public static void update(Object instance, String propertyName, Object propertyValue) {
		// A null value leaves the field untouched, so null can never be written through this
		// method.
		if(propertyValue != null) {
			set(instance , propertyName, propertyValue);
		}
	}
	
	/**
	 * Convert a device class {@link SectionDeviceClass} to an {@link IbmFcmDeviceClass}
	 * @param device
	 */
	public static IbmFcmDeviceClass createIbmFcmDeviceClass(SectionDeviceClass device) {
		IbmFcmDeviceClass ibmFcmDeviceClass = new IbmFcmDeviceClass();
		ibmFcmDeviceClass.setCopyServicesHardwareType(device.getCopyServicesHardwareType());
		ibmFcmDeviceClass.setCopyServicesPrimaryServerName(device.getCopyServicesPrimaryServerName());
		ibmFcmDeviceClass.setCopyServicesServerName(device.getCopyServicesServerName());
		ibmFcmDeviceClass.setCopyServicesRemote(device.getCopyServicesRemote());
		ibmFcmDeviceClass.setCopyServicesUsername(device.getCopyServicesUsername());
		ibmFcmDeviceClass.setTargetNaming(device.getTargetNaming());
		ibmFcmDeviceClass.setTargetSets(device.getTargetSets());
		ibmFcmDeviceClass.setName(device.getDeviceClassName());
		return ibmFcmDeviceClass;
		
	}

	
	
	/**
	 * Set a property value using reflection. The property name is expected to be a field name (inherited or declared) in the instance class.
	 * @param instance The instance to modify
	 * @param propertyName the field (property) name
	 * @param propertyValue The new field value
	 */
	public static void set(Object instance, String propertyName, Object propertyValue) {
		if(propertyName == null) {
			throw new XSBException("Property name is null");
		}
		Class<?> clazz = instance.getClass();
		// Fields of the instance's own class are listed before those of its superclasses, so a
		// shadowing subclass field is the one set. An unknown name throws XSBException rather than
		// being ignored.
		for(Field field : getAllFields(new ArrayList<Field>(), clazz)) {
			if(field.getName().equals(propertyName)) {
				field.setAccessible(true);
				try {		
					field.set(instance, propertyValue);
					return;				
				} catch (IllegalArgumentException | IllegalAccessException e) {
					throw new XSBException(e.getMessage(), e);
				} 
			}
		}
		// Property not found
		throw new XSBException("Unknown property: " + propertyName);
	}
	
	/**
	 * Return all fields (including inherited fields). By default class.getFields will only return public fields.
	 * @param fields A collection to return the fields. 
	 * @param clazz The class to inspect for fields
	 * @return a list of fields (field collection will be same as the fields argument
	 */
	private static List<Field> getAllFields(List<Field> fields, Class<?> clazz) {
	    // Recurses up to Object and appends into the same list it was given. The caller receives
	    // that list back.
	    fields.addAll(Arrays.asList(clazz.getDeclaredFields()));

	    if (clazz.getSuperclass() != null) {
	        fields = getAllFields(fields, clazz.getSuperclass());
	    }

	    return fields;
	}
	
	
	public static List<String> getValueList(Map<String, List<String>> map, String key) {
		if(!map.containsKey(key)) {
			return new ArrayList<String>();
		}
		// Returns the map's own list for a present key. An absent key gives a new empty list.
		return map.get(key);
	}
	
	
	public static String getFirstValue(Map<String, List<String>> map, String key) {
		if(!map.containsKey(key)) {
			return null;
		}
		// A key that is present must map to a non-empty list. An absent key gives null.
		return map.get(key).get(0);
	}
	
	public static String trimPath(String path) {
		if(path == null) {
			return null;
		}
		// Keeps the text from the first "/" onward, for example "dc/vm/folder" becomes
		// "/vm/folder". The input must contain a "/".
		return path.substring(path.indexOf("/"));
	}
	
	
	/**
	 * Same test as validString: null and "" are both invalid.
	 */
	public static boolean isValidString(String string) {
		if(string == null || string.isEmpty()) {
			return false;
		}
		return true;
	}
	
	
	
	
}
