/*
 * Serves a file catalog in three ways. Schema JSON is parsed, checked and given a default pk and
 * sessionId, then inserted through the base class's catalog operations. Queries for the "File"
 * object that carry a sessionId filter are answered by a session reader over the source
 * directory's subfolder for that session. Security filtering is skipped under an admin context and
 * otherwise limited to eligible hypervisor nodes. init, which FilesCatalog.connect calls on each
 * connect, must run first so the base class is set up with the catalog name and VERSIONS type.
 */
package com.seldevel.ecx.catalog.catalogprovider.vmfiles.impl;

import com.seldevel.ecx.catalog.catalogprovider.vmfiles.resource.File;
import com.seldevel.ecx.catalog.catalogprovider.vmfiles.resource.FileReaderForSession;
import com.seldevel.ecx.catalog.catalogprovider.vmfiles.resource.FileTemp;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.XSBValidationException;
import com.syncsort.dp.xsb.persistence.dao.HypervisorDAO;
import com.syncsort.dp.xsb.persistence.dto.CatalogDTO;
import com.syncsort.dp.xsb.persistence.dto.QueryIterator;
import com.syncsort.dp.xsb.persistence.dto.Schema;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class VmFileCatalogProviderImpl extends BaseCatalogProvider implements
		DTOCatalogProvider, ApplicationContextAware {
		
	/**
	 * Catalog name handed to the base initialize in init.
	 */
	private final static String CATALOG = "FileCatalog";
	private final static String COMMENT = "comment";
	private static final String JSON_SCHEMA  = "jsonSchema";
	private static final String FILE = "File";
	private static final String OBJECT_NAME  = "objectName";
	private static final String CATALOG_NAME = "catalogName";
	private static final String VERSION = "version";
	private static final Logger logger = LoggerFactory.getLogger(VmFileCatalogProviderImpl.class);
	
	final private static String SESSION_ID = "sessionId";
	final private static String NAME = "name";
	final private static String PK = "pk";
	/**
	 * MessageFormat pattern for a default pk: catalogName "c1", objectName "File", name "n" give
	 * "c1_File_n".
	 */
	final private static String PK_FORMAT = "{0}_{1}_{2}";
	
	/**
	 * Root of the per-session listing directories; query appends "/" and the session id.
	 */
	@Value("${file.sourcedir}")
	private String filesrcPath;	
	
	@Value("${file.tempdir}")
	private String tempFilePath;
	
	/**
	 * Passed to EntryParser through the session reader; while null or empty, no location is
	 * excluded.
	 */
	private String exclusionPattern=null;
	
	/**
	 * Forwarded to the query iterator after it is initialized.
	 */
	@Value("${file.deletearchive}")
	private Boolean deletearchive;
	
	/**
	 * These four collaborators serve the security filter, and the association is also given to
	 * each query iterator.
	 */
	@Autowired
	private AuthorizationLib authorizationLib;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	private HypervisorDAO hypervisorDAO;
	
	@Autowired
	private Association association;

	/**
	 * Throws XSBValidationException when insertSchema rejects the input.
	 */
	@Override
	public void createCatalogObject(String catalogObjectName, String jsonSchema) {
		insertSchema(catalogObjectName, jsonSchema);
	}
	
	private void insertSchema(String jsonSchemaSpecName, String jsonSchemaInp) {
		// The input text must be a JSON object, or this cast fails.
		JSONObject jsonRetVal = (JSONObject)JSONSerializer.toJSON( jsonSchemaInp ); 
	
		// Accepted when all five fields are present, or when the spec name is a supported object
		// even if fields are missing.
		if (schemaIsValid(jsonRetVal) || getSupportedObjectsMap().containsKey(jsonSchemaSpecName)) {
			// A caller-supplied pk is kept as is; only a missing one is built, and building it
			// needs catalogName and objectName.
			if(!jsonRetVal.containsKey(PK)){
			if (!jsonRetVal.containsKey(CATALOG_NAME) || !jsonRetVal.containsKey(OBJECT_NAME)) {
				throw new XSBValidationException();
			}
			String pkValue = MessageFormat.format(PK_FORMAT, jsonRetVal.get(CATALOG_NAME).toString(),jsonRetVal.get(OBJECT_NAME).toString(),jsonRetVal.get(NAME));
			jsonRetVal.put(PK, pkValue);
			}
			// Defaults to the current epoch milliseconds, so the Long.parseLong in dtoSchemaInsert
			// has a number to read.
			if(!jsonRetVal.containsKey(SESSION_ID)){
				jsonRetVal.put(SESSION_ID, System.currentTimeMillis());
			}

			dtoSchemaInsert(jsonSchemaSpecName, jsonRetVal);
		} else {
			throw new XSBValidationException();
		}
	}
	
	/**
	 * Copies the JSON fields onto a Schema DTO as strings; comment is set only when present.
	 */
	private void dtoSchemaInsert(String jsonSchemaSpecName, JSONObject jsonRetVal) {
		Schema schemaDto = new Schema();
		schemaDto.setName(String.valueOf(jsonRetVal.get(NAME)));
		
		if (jsonRetVal.containsKey(COMMENT)) { //comment is an optional field
		schemaDto.setComment(String.valueOf(jsonRetVal.get(COMMENT)));
		}
		
		schemaDto.setCatalogName(String.valueOf(jsonRetVal.get(CATALOG_NAME)));
		schemaDto.setObjectName(String.valueOf(jsonRetVal.get(OBJECT_NAME)));
		schemaDto.setVersion(String.valueOf(jsonRetVal.get(VERSION)));
		schemaDto.setJsonSchema(String.valueOf(jsonRetVal.get(JSON_SCHEMA)));
		// A non-numeric sessionId value throws NumberFormatException here, after validation has
		// already passed.
		schemaDto.setSessionId(Long.parseLong(String.valueOf(jsonRetVal.get(SESSION_ID))));
		schemaDto.setPrimaryKey(String.valueOf(jsonRetVal.get(PK)));
				
		this.getCatalogOp().insert(schemaDto);
	}
	
	/**
	 * Checks only that the keys exist; their values are not inspected.
	 */
	private boolean schemaIsValid(JSONObject jsonObject)
	{
		if (jsonObject.containsKey(NAME) 
				&& jsonObject.containsKey(CATALOG_NAME) 
				&& jsonObject.containsKey(OBJECT_NAME) 
				&& jsonObject.containsKey(VERSION) 
				&& jsonObject.containsKey(JSON_SCHEMA)) 
		{
				return true;
		} else {
				return false;
		}
	}
	
	/**
	 * Builds the DTO in memory only; nothing is stored.
	 */
	@Override
	public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType) {
		CatalogDTO dto = new CatalogDTO();
		dto.setName(name);
		dto.setCatalogType(catalogType);
		return dto;
	}

	@Override
	protected Map<String, Object> initIndexes() {
		Map<String,Object> hIndexMap= new HashMap<String, Object>();
		// Index fields for the "File" type, keyed by the simple class name of File.
		String[] schema={PK,NAME,SESSION_ID};
		hIndexMap.put(File.class.getSimpleName(), schema);
		return hIndexMap;
	}

	@Override
	public void setApplicationContext(ApplicationContext arg0)
			throws BeansException {
	}
	
	/**
	 * No-argument entry that does the same as init(null).
	 */
	public void initialize() {
		this.init(null);
	}
	
	/**
	 * props is ignored; logs the exclusion pattern after base initialization.
	 */
	@Override
	public void init(Map<String,Object> props) {
		this.initialize(props,CATALOG, CatalogDTO.CatalogType.VERSIONS); 
		logger.info("Patterns to be excluded :"+exclusionPattern);
	}

	@Override
	protected void initSupportedTypes() {
	}
	

	
	/**
	 * A null result means no restriction for admin sessions; other sessions get the eligible
	 * hypervisor-node filter.
	 */
	@Override
	public String getSecurityFilterCriteria(String sessionId, String catalogObject) {
		
		if (isRunningUnderAdminContext(sessionId, authorizationLib, securityHelper)) {
			return null;
		}
	
		return getEligibleHyperVisorNodes(sessionId,association,authorizationLib,hypervisorDAO, true).getResult();
	
	}
	
	/**
	 * sorterData is not used. Each call builds a new session reader, and so a new iterator.
	 */
	@Override
	public QueryIterator query(String supportedObjectName, String filterData, String sorterData, String resultInfo) {
		FileTemp temp = new FileTemp();
		// Object names match case-insensitively; any other name returns null.
		if(FILE.equalsIgnoreCase(supportedObjectName)){
		FilterCriteria filterCriteria = processFilter(temp, filterData, null, resultInfo);
		// Without a sessionId filter, the method falls through to null.
		if(filterCriteria.containsFilter(SESSION_ID)){
			// Takes the first value of the first sessionId filter operation and casts it to Long;
			// a value of another type throws ClassCastException.
			FileReaderForSession reader = new FileReaderForSession((Long)(filterCriteria.getFilterOpValues("sessionId").get(0)).getValues().get(0), filesrcPath, tempFilePath, exclusionPattern);
			return reader.getQryMgr(deletearchive, association);	
		}
		
		}
		return null;
	}
}
