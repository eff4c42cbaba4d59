/*
 * Manages the file-side objects of a VNX system through the EMCVNXConnection taken from each
 * client: NAS servers, storage processors, file interfaces, IP ports, CIFS and NFS servers, file
 * systems, the createVmwareNfs resources, and CIFS and NFS shares. Ids coming in are primary keys;
 * they are rewritten in place to VNX ids with getVnxId or convertFromPK before a request or filter
 * is built. Most objects read back go through a parse helper that turns their nested references
 * into primary keys with getPK. Because parameter objects are changed in place, a caller that
 * reuses one after a call sees VNX ids in it. File system creation runs as an asynchronous storage
 * resource action: the job is awaited, its output gives the new storage resource id, and the file
 * system is then looked up by that id.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXInvalidInputException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXJobFailedException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXObjectNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAsyncResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareACE;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileInterface;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileInterfaceCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemModifyParam.CifsShareDelete;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemModifyParam.CifsShareModify;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemModifyParam.NfsShareDelete;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIpPort;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServerCreateParams;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsServerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageProcessor;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXVmareNfsCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.FilesystemParameters;
import com.seldevel.ecx.emcvnxprovider.type.MiniHost;
import com.seldevel.ecx.emcvnxprovider.type.NfsShareCreate;
import com.seldevel.ecx.emcvnxprovider.type.NfsShareModify;
import com.seldevel.ecx.emcvnxprovider.type.NfsShareParameters;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXProviderFileShare {
	/**
	 * Filter prefixes for getObjectList; callers append a VNX id and a closing quote, giving for
	 * example filesystem.id eq "X" when getVnxId returns X.
	 */
	private static final String FILESYSTEM_ID_EQ = "filesystem.id eq \"";
	private static final String STORAGE_RESOURCE_ID_EQ = "storageResource.id eq \"";
	private static final String NAS_SERVER_ID_EQ = "nasServer.id eq \"";

	/**
	 * Spring-injected helper that blocks until an asynchronous VNX job ends; only the two
	 * synchronous create methods use it.
	 */
	@Autowired
	private EMCVNXProviderJob emcvnxProviderJob;
	
	/*
	 * Handle NAS server
	 */
	
	/*
	 * change IDs from VNX ids to primary keys
	 */
	private void parseNasServer(EMCVNXConnection conn, EMCVNXNasServer nasServer){
		// Works in place on the object it is given. The pool reference is optional; when present,
		// its id is mapped back with getPK under the "pool" type.
		ObjectReferenceWithId pool = nasServer.getPool();
		
		if (pool != null)
			pool.setId(conn.getPK("pool", pool.getId()));
		
		// default to non-system when unset
		if (nasServer.getIsSystem() == null)
			nasServer.setIsSystem(false);
	}

	
	/*
	 * List
	 */
	public List<EMCVNXNasServer> getNasServers(EMCVNXClient client) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// No filter and no summary mode, so every NAS server is fetched; each entry is then parsed
		// in place before the same list is returned.
		List<EMCVNXNasServer> nasServers =
				conn.getObjectList(
						"nasServer", 
						EMCVNXNasServer.class, null, false);
		
		for(EMCVNXNasServer s : nasServers){
			parseNasServer(conn, s);
		}
		
		return nasServers;
	}

	/*
	 * Get 
	 */
	public EMCVNXNasServer getNasServer(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		EMCVNXNasServer nasServer = conn.getObject(
						"nasServer", 
						id, EMCVNXNasServer.class);
		
		// The raw object carries VNX ids; parsing swaps them for primary keys before it reaches
		// the caller.
		parseNasServer(conn, nasServer);
		return nasServer;
	}

	
	/*
	 * Create
	 */
	public EMCVNXNasServer createNasServer(EMCVNXClient client,
			EMCVNXNasServerCreateParams params) {
		ObjectReferenceWithId pool = params.getPool();
		// Name, home storage processor and pool are all required; any null one fails with invalid
		// input before the connection is touched.
		if(params.getName() == null ||
				params.getHomeSP() == null ||
				pool == null){
			throw new EMCVNXInvalidInputException();
		}
		
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		
		// vnx needs its own pool id, so convert it now.
		pool.setId(conn.getVnxId(pool.getId()));
		
		// The created object comes back with VNX ids, so it is parsed like a fetched one.
		EMCVNXNasServer nasServer = conn.createObject(
				"nasServer", params, 
				EMCVNXNasServer.class);
				
		parseNasServer(conn, nasServer);
		return nasServer;
	}

	
	/*
	 * Modify
	 */
	public EMCVNXNasServer modifyNasServer(EMCVNXClient client, String id,
			EMCVNXNasServerCreateParams params) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// The id and params go to the connection unchanged; unlike create, no pool id is converted
		// here, but the result is still parsed.
		EMCVNXNasServer nasServer = conn.modifyObject(
				"nasServer", id, params, EMCVNXNasServer.class);		

		parseNasServer(conn, nasServer);
		return nasServer;
	}

	
	/*
	 * Delete
	 */
	public void deleteNasServer(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// The id is handed to the connection as given; no lookup is made first.
		conn.deleteObject("nasServer", id);
	}

	
	/*
	 * ===== Handle Storage Processor
	 */
	
	/*
	 * List
	 */
	public List<EMCVNXStorageProcessor> getStorageProcessors(EMCVNXClient client) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// Storage processors have no nested references to convert, so the list is returned as the
		// connection gives it.
		List<EMCVNXStorageProcessor> sps =
				conn.getObjectList(
						"storageProcessor", 
						EMCVNXStorageProcessor.class, null, false);
		
		return sps;
	}

	/*
	 * Get 
	 */
	public EMCVNXStorageProcessor getStorageProcessor(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		EMCVNXStorageProcessor sp = conn.getObject(
						"storageProcessor", 
						id, EMCVNXStorageProcessor.class);
		
		return sp;
	}
	
	
	/*
	 * ===== Handle File Interface
	 */
	
	/*
	 * change IDs from VNX ids to primary keys
	 */
	private void parseFileIntface(EMCVNXConnection conn, EMCVNXFileInterface f){
		// Unlike the NAS server parser, this one has no null check; it maps the NAS server
		// reference to a primary key with getPK.
		ObjectReferenceWithId nasServer = f.getNasServer();
		nasServer.setId(conn.getPK("nasServer", nasServer.getId()));
	}
	
	/*
	 * List
	 */
	public List<EMCVNXFileInterface> getFileInterfaces(EMCVNXClient client) {
		// A null NAS server id means no filter, so all file interfaces are listed.
		return this.getFileInterfaces(client, null);
	}

	public List<EMCVNXFileInterface> getFileInterfaces(EMCVNXClient client, String nasServerId) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();

		String filter = null;
		if(nasServerId != null)
			filter = NAS_SERVER_ID_EQ + conn.getVnxId(nasServerId) + "\"";

		List<EMCVNXFileInterface> interfaces =
				conn.getObjectList(
						"fileInterface", 
						EMCVNXFileInterface.class, filter, false);
		
		for(EMCVNXFileInterface i : interfaces){
			parseFileIntface(conn, i);
		}
		
		return interfaces;
	}
	
	/*
	 * Get
	 */	
	public EMCVNXFileInterface getFileInterface(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();

		EMCVNXFileInterface i =
				conn.getObject(
						"fileInterface", 
						id, EMCVNXFileInterface.class);
		
		parseFileIntface(conn, i);
		
		return i;
	}
		
	/*
	 * Create
	 */
	public EMCVNXFileInterface createFileInterface(EMCVNXClient client, 
			EMCVNXFileInterfaceCreateParam param) {
		if(param.getNasServer() == null ||
			param.getIpPort() == null ||
			param.getIpAddress() == null){
			throw new EMCVNXInvalidInputException();
		}
		
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();

		// The NAS server reference inside param is rewritten to the VNX id, so the caller's object
		// is changed by this call.
		ObjectReferenceWithId nasServer = param.getNasServer();
		String id = conn.getVnxId(nasServer.getId());
		nasServer.setId(id);
		
		EMCVNXFileInterface i = conn.createObject(
						"fileInterface", param, 
						EMCVNXFileInterface.class);
		
		parseFileIntface(conn, i);
		
		return i;
	}
	
	/*
	 * Delete
	 */
	public void deleteFileInterface(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		
		conn.deleteObject("fileInterface", id);
	}

	
	/*
	 * Modify
	 */
	public EMCVNXFileInterface modifyFileInterface(EMCVNXClient client, 
			String id,
			EMCVNXFileInterfaceCreateParam params) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// The result is returned as the connection gives it, without the parse step the get and
		// create methods apply.
		return conn.modifyObject("fileInterface", 
				id, params, EMCVNXFileInterface.class);
	}
	
	/*
	 * === Handle IP port
	 */
	
	/*
	 * List
	 */
	public List<EMCVNXIpPort> getIpPorts(EMCVNXClient client) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// Like storage processors, IP ports are listed with no filter and no id conversion.
		return conn.getObjectList(
						"ipPort", 
						EMCVNXIpPort.class, null, false);
	}

	/*
	 * Get 
	 */
	public EMCVNXIpPort getIpPort(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		return conn.getObject(
						"ipPort", 
						id, EMCVNXIpPort.class);
	}
	
	
	/*
	 * ===== Handle Cifs server
	 */
	
	/*
	 * change IDs from VNX ids to primary keys
	 */
	private void parseCifsServer(EMCVNXConnection conn, EMCVNXCifsServer cs){
		// Maps the NAS server reference of a CIFS server from VNX id to primary key; the reference
		// is used without a null check.
		ObjectReferenceWithId nas = cs.getNasServer();
		nas.setId(conn.getPK("nasServer", nas.getId()));
	}
	
	/*
	 * List
	 */
	public List<EMCVNXCifsServer> getCifsServers(EMCVNXClient client) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		List<EMCVNXCifsServer> css =
				conn.getObjectList(
						"cifsServer", 
						EMCVNXCifsServer.class, null, false);
		
		for(EMCVNXCifsServer cs : css){
			parseCifsServer(conn, cs);
		}
		
		return css;
	}
	
	/*
	 * Get 
	 */
	public EMCVNXCifsServer getCifsServer(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		EMCVNXCifsServer css =
				conn.getObject(
						"cifsServer", 
						id, EMCVNXCifsServer.class);
		parseCifsServer(conn, css);
		return css;
	}

	/*
	 * try to get Cifs server by nas server id
	 */
	public EMCVNXCifsServer getCifsServerByNasServer(EMCVNXClient client, String nasServer) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		
		// The NAS server primary key is converted to a VNX id and used as the only filter term.
		String filter = NAS_SERVER_ID_EQ + conn.getVnxId(nasServer) + "\"";
		
		List<EMCVNXCifsServer> css =
				conn.getObjectList(
						"cifsServer", 
						EMCVNXCifsServer.class, filter, false);
		// Both a null list and an empty list count as not found.
		if(css == null || css.size() == 0)
			throw new EMCVNXObjectNotFoundException();
		
		// When several CIFS servers match, only the first in list order is returned.
		EMCVNXCifsServer cifsServer = css.get(0);
		parseCifsServer(conn, cifsServer);
		return cifsServer;
	}

	/*
	 * Create
	 */
	public EMCVNXCifsServer createCifsServer(EMCVNXClient client, 
			EMCVNXCifsServerCreateParam param) {
		// Only the NAS server is checked here; other fields go to the connection as they are.
		if(param.getNasServer() == null)
			throw new EMCVNXInvalidInputException();
		
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();

		ObjectReferenceWithId nasServer = param.getNasServer();
		String id = conn.getVnxId(nasServer.getId());
		nasServer.setId(id);
		
		EMCVNXCifsServer cifsServer = conn.createObject(
						"cifsServer", param, 
						EMCVNXCifsServer.class);
		parseCifsServer(conn, cifsServer);
		return cifsServer;
	}
	
	

	/*
	 * delete
	 */
	public void deleteCifsServer(EMCVNXClient client, String id, 
			EMCVNXCifsServerDeleteParam param) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// Unlike the other deletes, this one forwards a parameter object with the request.
		conn.deleteObject("cifsServer", id, param);
	}
	
	
	/*
	 * modify
	 */
	public EMCVNXCifsServer modifyCifsServer(EMCVNXClient client, String id,
			EMCVNXCifsServerModifyParam param) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// As with file interfaces, the modified CIFS server is returned without converting its
		// ids.
		return conn.modifyObject("cifsServer", id, 
				param, EMCVNXCifsServer.class);
	}
	
	/*
	 * ===== Handle NFS Server
	 */
	/*
	 * change IDs from VNX ids to primary keys
	 */
	private void parseNfsServer(EMCVNXConnection conn, EMCVNXNfsServer cs){
		// Same conversion as for CIFS servers: the NAS server reference goes back to a primary
		// key.
		ObjectReferenceWithId nas = cs.getNasServer();
		nas.setId(conn.getPK("nasServer", nas.getId()));
	}
	
	/*
	 * List
	 */
	public List<EMCVNXNfsServer> getNfsServers(EMCVNXClient client) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		List<EMCVNXNfsServer> css =
				conn.getObjectList(
						"nfsServer", 
						EMCVNXNfsServer.class, null, false);
		
		for(EMCVNXNfsServer cs : css){
			parseNfsServer(conn, cs);
		}
		
		return css;
	}
	
	/*
	 * Get 
	 */
	public EMCVNXNfsServer getNfsServer(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		EMCVNXNfsServer css =
				conn.getObject(
						"nfsServer", 
						id, EMCVNXNfsServer.class);
		parseNfsServer(conn, css);
		return css;
	}

	/*
	 * try to get Nfs server by nas server id
	 */
	public EMCVNXNfsServer getNfsServerByNasServer(EMCVNXClient client, String nasServer) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		
		// Mirrors the CIFS lookup: filter by the NAS server's VNX id, fail when nothing matches,
		// return the first match.
		String filter = NAS_SERVER_ID_EQ + conn.getVnxId(nasServer) + "\"";
		
		List<EMCVNXNfsServer> css =
				conn.getObjectList(
						"nfsServer", 
						EMCVNXNfsServer.class, filter, false);
		if(css == null || css.size() == 0)
			throw new EMCVNXObjectNotFoundException();
		
		EMCVNXNfsServer server = css.get(0);
		parseNfsServer(conn, server);
		return server;
	}

	/*
	 * Create
	 */
	public EMCVNXNfsServer createNfsServer(EMCVNXClient client, 
			EMCVNXNfsServerCreateParam param) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();

		// The NAS server id in param is replaced with its VNX id before the create request is
		// sent.
		ObjectReferenceWithId nasServer = param.getNasServer();
		String id = conn.getVnxId(nasServer.getId());
		nasServer.setId(id);
		
		EMCVNXNfsServer server =  conn.createObject(
						"nfsServer", param, 
						EMCVNXNfsServer.class);
		
		parseNfsServer(conn,server);
		return server;
	}

	
	/*
	 * modify
	 */
	public EMCVNXNfsServer modifyNfsServer(EMCVNXClient client, String id,
			EMCVNXNfsServerCreateParam param) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// Here, unlike the CIFS server modify, the result is parsed so its NAS server id is a
		// primary key.
		EMCVNXNfsServer server = conn.modifyObject("nfsServer", id, 
				param, EMCVNXNfsServer.class);
		parseNfsServer(conn, server);
		return server;
	}
	
	/*
	 * delete
	 */
	public void deleteNfsServer(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		conn.deleteObject("nfsServer", id);
	}
	
	
	/*
	 * ===== Handle File system
	 */
	
	/*
	 * change the ids of file system from VNX ids to primary keys
	 */
	private void parseFilesystem(EMCVNXConnection conn, EMCVNXFileSystem fs){
		// Each of the three references is optional and converted only when present.
		ObjectReferenceWithId sr = fs.getStorageResource();
		if (sr != null){
			// The raw VNX storage resource id is kept on the file system before the reference is
			// overwritten with a primary key; callers that later need to address the storage
			// resource can use it.
			fs.setStorageResourceID(sr.getId());
			sr.setId(conn.getPK("storageResource", sr.getId()));
		}
		
		ObjectReferenceWithId pool = fs.getPool();
		if (pool != null)
			pool.setId(conn.getPK("pool", pool.getId()));
		
		ObjectReferenceWithId nas = fs.getNasServer();
		if (nas != null)
			nas.setId(conn.getPK("nasServer", nas.getId()));
	}
	
	
	
	/*
	 * List 
	 */
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, String nasServerId) {
		// Defaults to the non-summary listing.
		return this.getFileSystems(client, nasServerId, false);
	}
	
	/*
	 * List 
	 */
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, String nasServerId, boolean summary) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		
		String filter = null;
		if(nasServerId != null)
			filter = NAS_SERVER_ID_EQ + conn.getVnxId(nasServerId) + "\"";

		List<EMCVNXFileSystem> filesystems =
				conn.getObjectList(
						"filesystem", 
						EMCVNXFileSystem.class, filter, summary);
		
		// Nameless entries are collected here and removed after the loop, since removing from the
		// list while iterating over it would break the iteration.
		ArrayList<EMCVNXFileSystem> rm = new ArrayList<EMCVNXFileSystem>();
		for(EMCVNXFileSystem fs : filesystems){
			if (fs.getName() == null){
				// leave out entries that come without a name
				rm.add(fs);
				continue;
			}

			this.parseFilesystem(conn, fs);
		}
		
		if(rm.size() > 0)
			filesystems.removeAll(rm);
		
		return filesystems;
	}
	
	/*
	 * List 
	 */
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client) {
		// Lists all file systems: no NAS server filter and no summary mode.
		return this.getFileSystems(client, null);
	}

	/*
	 * get
	 */
	public EMCVNXFileSystem getFileSystem(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		EMCVNXFileSystem fs =
				conn.getObject(
						"filesystem", 
						id, EMCVNXFileSystem.class);
		
		// A single fetched file system is parsed the same way as listed ones.
		this.parseFilesystem(conn, fs);
		return fs;
	}

	/*
	 * get
	 */
	public EMCVNXFileSystem getFileSystemByStorageResource(EMCVNXClient client, 
			String srId) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// The caller passes a primary key; it becomes a VNX id before the overload that expects
		// one is called.
		srId = conn.getVnxId(srId);
		
		return this.getFileSystemByStorageResource(conn, srId);
	}

	
	/*
	 * get
	 */
	public EMCVNXFileSystem getFileSystemByStorageResource(EMCVNXConnection conn, 
			String srId) {
		// the vnx id
		String filter = STORAGE_RESOURCE_ID_EQ + srId + "\"";
		
		List<EMCVNXFileSystem> fss =
				conn.getObjectList(
						"filesystem", 
						EMCVNXFileSystem.class, filter, false);
		
		// Only the first match is parsed and returned; an empty result falls through to the
		// generic error below.
		if(fss.size() > 0){
			EMCVNXFileSystem fs = fss.get(0);
			this.parseFilesystem(conn, fs);
			return fs;
		}
		
		throw new EMCVNXException("Unknow fatal error");
	}
	
	/**
	 * Pool, NAS server and size are required for a file system; after the check, the pool and NAS
	 * server ids are rewritten in place to VNX ids.
	 */
	private void validateAndParse(EMCVNXConnection conn, FilesystemParameters param){
		ObjectReferenceWithId pool = param.getPool();
		ObjectReferenceWithId nas = param.getNasServer();
		
		if(pool == null || nas == null || param.getSize() == null)
			throw new EMCVNXInvalidInputException();
		
		// has to change into vnx id now
		pool.setId(conn.getVnxId(pool.getId()));
		nas.setId(conn.getVnxId(nas.getId()));
	}

	private void validateAndParse(EMCVNXConnection conn, NfsShareParameters param){
		// A missing NFS share parameter block is allowed and leaves nothing to convert.
		if (param == null)
			return;
		
		List<ObjectReferenceWithId> hosts;
		
		// turn them to vnx host ids
		hosts = param.getNoAccessHosts();
		// Each of the four host lists (no access, read-only, read-write, root) is converted from
		// primary keys to VNX host ids by the connection.
		conn.convertFromPK(hosts);

		hosts = param.getReadOnlyHosts();
		conn.convertFromPK(hosts);
		
		hosts = param.getReadWriteHosts();
		conn.convertFromPK(hosts);
		
		hosts = param.getRootAccessHosts();
		conn.convertFromPK(hosts);
	}
	
	private void validateAndParse(EMCVNXConnection conn, NfsShareCreate param){
		// Each NFS share to create needs a name and a path; its optional share parameters then get
		// their host ids converted.
		if(param.getName() == null || param.getPath() == null)
			throw new EMCVNXInvalidInputException();
		
		NfsShareParameters nfsParams = param.getNfsShareParameters();
		validateAndParse(conn, nfsParams);
	}
	
	private <T> void validateAndParseNfsShareCreates(EMCVNXConnection conn, List<NfsShareCreate> creates){
		// A null list means no shares to create and is skipped.
		if (creates != null)
			for (NfsShareCreate item : creates)
				validateAndParse(conn, item);
	}
	
	private void validateAndParseNfsShareModify(EMCVNXConnection conn, List<NfsShareModify> modifies){
		if (modifies == null)
			return;
		
		for(NfsShareModify m : modifies){
			// Every modify entry must name an existing share; a null reference fails the whole
			// request before anything is sent.
			ObjectReferenceWithId nfsShare = m.getNfsShare();
			if (nfsShare == null)
				throw new EMCVNXInvalidInputException();
			
			// Converts the share id to its VNX id, then the entry's host lists, so the request
			// refers only to VNX ids.
			nfsShare.setId(conn.getVnxId(nfsShare.getId()));
			
			validateAndParse(conn, m.getNfsShareParameters());
		}
	}

	private void validateAndParseNfsShareDelete(EMCVNXConnection conn, List<NfsShareDelete> deletes){
		if (deletes == null)
			return;
		
		for(NfsShareDelete m : deletes){
			// Delete entries are not checked for null share references; each share id is converted
			// to its VNX id.
			m.getNfsShare().setId(conn.getVnxId(m.getNfsShare().getId()));
		}
	}
	
	private void validateAndParseCifsShareModify(EMCVNXConnection conn, List<CifsShareModify> modifies){
		if (modifies == null)
			return;
		
		for(CifsShareModify m : modifies){
			// Only the CIFS share id is converted for modify entries; other fields pass through
			// unchanged.
			m.getCifsShare().setId(conn.getVnxId(m.getCifsShare().getId()));
		}
	}
	
	private void validateAndParseCifsShareDelete(EMCVNXConnection conn, List<CifsShareDelete> deletes){
		if (deletes == null)
			return;
		
		for(CifsShareDelete m : deletes){
			// Same id conversion as for CIFS share modifications.
			m.getCifsShare().setId(conn.getVnxId(m.getCifsShare().getId()));
		}
	}
	
	
	/*
	 * create 
	 */
	public EMCVNXFileSystem createFileSystem(EMCVNXClient client,
			EMCVNXFileSystemCreateParam param) {
		// A name and the file system parameter block are both required.
		FilesystemParameters fsParam = param.getFsParameters();
				
		if(param.getName() == null || fsParam == null){
			throw new EMCVNXInvalidInputException();
		}
		
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		
		// After this, the pool and NAS server ids in param are VNX ids, and the NFS share create
		// list below is converted the same way.
		validateAndParse(conn, fsParam);
		
		// process the NFS share parameters as well
		List<NfsShareCreate> nfsShareCreates = param.getNfsShareCreate();
		validateAndParseNfsShareCreates(conn, nfsShareCreates);
		
		// The create runs as an asynchronous storage resource action; this method then blocks on
		// the job so it can return the finished file system.
		EMCVNXAsyncResult asyncResult = this.createFileSystemAsync(conn, param);
		EMCVNXJob job = this.emcvnxProviderJob.waitJobAsyncCompleted(conn, asyncResult.getEmcvnxJobId());
		
		// get the storage resource id
		try{
			// The new storage resource id is read from the job's output parameters at
			// storageResource.id; that value is a VNX id.
			JsonNode srJson = job.getParametersOut().get("storageResource");
			String srId = srJson.get("id").asText();

			// finally (we have to wait async job complete) find the filesystem we just created
			return this.getFileSystemByStorageResource(conn, srId);
		}catch(Exception e){
			throw new EMCVNXJobFailedException(job);
		}
	}

	/*
	 * create asynchronous
	 */
	public EMCVNXAsyncResult createFileSystemAsync(EMCVNXClient client,
			EMCVNXFileSystemCreateParam param) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// Public entry for callers who want the job handle instead of waiting; it validates and
		// converts ids like the synchronous create.
		return this.createFileSystemAsync(conn, param);
	}

	/*
	 * create asynchronous
	 */
	private EMCVNXAsyncResult createFileSystemAsync(EMCVNXConnection conn,
			EMCVNXFileSystemCreateParam param) {
		FilesystemParameters fsParam = param.getFsParameters();
		
		// Rejects a missing name or missing file system parameters with invalid input.
		if(param.getName() == null || fsParam == null){
			throw new EMCVNXInvalidInputException();
		}

		validateAndParse(conn, fsParam);
		
		// process the NFS share parameters as well
		List<NfsShareCreate> nfsShareCreates = param.getNfsShareCreate();
		validateAndParseNfsShareCreates(conn, nfsShareCreates);
		
		// Runs the createFilesystem action on the storageResource type and returns the async
		// result that holds the job id.
		return conn.doAction(
				"storageResource", 
				"createFilesystem", param, 1);
	}

	
	/*
	 * modify 
	 */
	public EMCVNXFileSystem modifyFileSystem(EMCVNXClient client, String id,
			EMCVNXFileSystemModifyParam param) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		
		// process the NFS and CIFS share parameters as well
		List<NfsShareCreate> nfsShareCreates = param.getNfsShareCreate();
		// Each of the five share lists in the modify request is optional; every list present has
		// its ids turned into VNX ids before the action is sent.
		validateAndParseNfsShareCreates(conn, nfsShareCreates);
		
		List<NfsShareModify> nfsShareModifys = param.getNfsShareModify();
		validateAndParseNfsShareModify(conn, nfsShareModifys);
		
		List<NfsShareDelete> nfsShareDeletes = param.getNfsShareDelete();
		validateAndParseNfsShareDelete(conn, nfsShareDeletes);
		
		List<CifsShareModify> cifsShareModifys = param.getCifsShareModify();
		validateAndParseCifsShareModify(conn, cifsShareModifys);
		
		List<CifsShareDelete> cifsShareDeletes = param.getCifsShareDelete();
		validateAndParseCifsShareDelete(conn, cifsShareDeletes);

		// The file system is fetched without parsing, so its storage resource reference still
		// holds the VNX id that the action below must target.
		EMCVNXFileSystem fs = conn.getObject("filesystem", id, EMCVNXFileSystem.class);
		String srId = fs.getStorageResource().getId();

		// on major version 4 and later the name is not sent with the modification
		if ((param.getName() != null) && (conn.getSystemInfo() != null) && (conn.getSystemInfo().getMajorVersion() >= 4)){
			// Example: with major version 4 or above, a supplied name is cleared and not sent;
			// with version 3, or with no system info, the name is sent unchanged.
			param.setName(null);
		}
		
		// The change is applied as a modifyFilesystem action on the owning storage resource, not
		// on the file system object.
		conn.doAction("storageResource", 
				srId, "modifyFilesystem", param, null);

		// Fetched again after the action so the returned object shows the new state, this time
		// parsed to primary keys.
		fs = conn.getObject("filesystem", id, EMCVNXFileSystem.class);
		this.parseFilesystem(conn, fs);
		return fs;
	}

	/*
	 * delete
	 */
	public void deleteFileSystem(EMCVNXClient client, String id, Boolean forceSnapDeletion) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		
		EMCVNXFileSystem fs = conn.getObject("filesystem", id, EMCVNXFileSystem.class);
		// Deleting a file system means deleting its storage resource, found here by its VNX id on
		// the unparsed object.
		String srId = fs.getStorageResource().getId();
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The forceSnapDeletion flag is sent only when the caller supplies it; with null, the
		// parameter map stays empty.
		if (forceSnapDeletion != null)
			param.put("forceSnapDeletion", forceSnapDeletion);
		// The delete targets the storage resource, so the file system and what that resource owns
		// go with it.
		conn.deleteObject("storageResource", srId, param);
	}
	
	/*
	 * create 
	 */
	public EMCVNXFileSystem createVmwareNfs(EMCVNXClient client, 
			EMCVNXVmareNfsCreateParam param) {
		// Name and file system parameters are required before any job is started.
		if(param.getName() == null || param.getFsParameters() == null)
			throw new EMCVNXInvalidInputException();

		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		EMCVNXAsyncResult result = this.createVmwareNfsAsync(conn, param);
		// As with file system creation, the call blocks until the async job completes before
		// reading its output.
		EMCVNXJob job = this.emcvnxProviderJob.waitJobAsyncCompleted(conn, result.getEmcvnxJobId());
		
		try{
			// get the storage resource id
			JsonNode srJson = job.getParametersOut().get("storageResource");
			// The storage resource id from the job output is a VNX id and is used directly for the
			// lookup.
			String srId = srJson.get("id").asText();
			return  this.getFileSystemByStorageResource(conn, srId);
		}catch (Exception e){
			// create vmware nfs not successfully
			throw new EMCVNXJobFailedException(job);
		}
	}
	
	private EMCVNXAsyncResult createVmwareNfsAsync(EMCVNXConnection conn, 
			EMCVNXVmareNfsCreateParam param) {
		// File system ids are converted and checked, then the NFS share host lists, before the
		// createVmwareNfs action is sent on the storageResource type.
		validateAndParse(conn, param.getFsParameters());
		validateAndParse(conn, param.getNfsShareParameters());

		return  conn.doAction(
				"storageResource", 
				"createVmwareNfs", param, 1);
	}

	/*
	 * modify 
	 */
	public EMCVNXFileSystem modifyVmwareNfs(EMCVNXClient client, String id,
			EMCVNXVmareNfsCreateParam param) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		
		// Only the NFS share host lists are converted here; file system parameters in param are
		// not touched.
		validateAndParse(conn, param.getNfsShareParameters());

		// The unparsed file system supplies the storage resource VNX id that the modifyVmwareNfs
		// action targets.
		EMCVNXFileSystem fs = conn.getObject("filesystem", id, EMCVNXFileSystem.class);
		String srId = fs.getStorageResource().getId();

		conn.doAction("storageResource", 
				srId, "modifyVmwareNfs", param, null);
		
		// The file system is fetched again and parsed so the caller gets its state after the
		// change.
		fs = conn.getObject("filesystem", id, EMCVNXFileSystem.class);
		this.parseFilesystem(conn, fs);
		return fs;
	}
	
	
	/*
	 * ===== Handle CIFS share
	 */
	
	/*
	 * fix up ids of snap and file system attached to it.
	 */
	private void parseCifsShare(EMCVNXConnection conn, EMCVNXCifsShare cs){
		// Both references are optional; each present one is mapped back to a primary key under its
		// own type.
		ObjectReferenceWithId fs = cs.getFilesystem();
		if (fs != null)
			fs.setId(conn.getPK("filesystem", fs.getId()));
		
		ObjectReferenceWithId snap = cs.getSnap();
		if (snap != null)
			snap.setId(conn.getPK("snap", snap.getId()));
		
	}
	
	/*
	 * List 
	 */
	public List<EMCVNXCifsShare> getCifsShares(EMCVNXClient client) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// All CIFS shares are listed without a filter and each is converted in place before the
		// list is returned.
		List<EMCVNXCifsShare> shares =
				conn.getObjectList(
						"cifsShare", 
						EMCVNXCifsShare.class, null, false);
		
		for(EMCVNXCifsShare share : shares){
			this.parseCifsShare(conn, share);
		}
		
		return shares;
	}

	/*
	 * List 
	 */
	public List<EMCVNXCifsShare> getCifsShares(EMCVNXClient client, String fsId) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// Restricts the listing to shares on one file system, identified by the VNX id derived
		// from the given primary key.
		String filter = FILESYSTEM_ID_EQ + conn.getVnxId(fsId) + "\"";

		List<EMCVNXCifsShare> shares =
				conn.getObjectList(
						"cifsShare", 
						EMCVNXCifsShare.class, filter, false);
		
		for(EMCVNXCifsShare share : shares){
			this.parseCifsShare(conn, share);
		}
		
		return shares;
	}
	
	/*
	 * Get 
	 */
	public EMCVNXCifsShare getCifsShare(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		EMCVNXCifsShare share =
				conn.getObject(
						"cifsShare", 
						id, EMCVNXCifsShare.class);
		// The returned share has its file system and snap ids mapped to primary keys.
		this.parseCifsShare(conn, share);
		return share;
	}

	/*
	 * Create
	 */
	public EMCVNXCifsShare createCifsShare(EMCVNXClient client, 
			EMCVNXCifsShareCreateParam param) {
		ObjectReferenceWithId snap = param.getSnap();
		// Snap, path and name are all required; a share made without a snap reference is rejected.
		if(snap == null ||
			param.getPath() == null ||
			param.getName() == null)
			throw new EMCVNXInvalidInputException();
		
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// The snap id inside the caller's param is replaced by its VNX id before the create
		// request.
		snap.setId(conn.getVnxId(snap.getId()));
		
		
		EMCVNXCifsShare share =  conn.createObject(
				"cifsShare", param, 
				EMCVNXCifsShare.class);
		this.parseCifsShare(conn, share);
		return share;
	}

	/*
	 * modify 
	 */
	public EMCVNXCifsShare modifyCifsShare(EMCVNXClient client, String id,
			EMCVNXCifsShareCreateParam param) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// The modified share is returned as the connection gives it, without the parse step.
		return conn.modifyObject(
				"cifsShare", id, param, 
				EMCVNXCifsShare.class);
	}

	/*
	 * delete
	 */
	public void deleteCifsShare(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		conn.deleteObject("cifsShare", id);
	}
	

	
	/*
	 * Get ACEs for CIFS share
	 */
	public List<EMCVNXCifsShareACE> getCifsShareACEs(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// The ACEs come from a getACEs action on the share, read from the cifsShareACEs field of
		// the response as an array.
		EMCVNXCifsShareACE [] aceArray =  conn.doAction("cifsShare", 
				id, "getACEs", null, 
				EMCVNXCifsShareACE[].class, "cifsShareACEs");
		
		// Arrays.asList wraps the array in a fixed-size list, so callers cannot add or remove
		// entries.
		return Arrays.asList( aceArray );
	}

	
	/*
	 * ===== Handle NFS share
	 */	
	private void convertFromVnxId(EMCVNXConnection conn, List<MiniHost> hosts){
		// Host lists on a share may be absent; a null list is left as it is.
		if (hosts == null)
			return;
		
		for (MiniHost h: hosts){
			// Each host id is replaced in place with the primary key found under the "host" type.
			h.setId(conn.getPK("host", h.getId()));
		}
	}
	
	/*
	 * fix up ids of snap, file system and hosts attached to it.
	 */
	private void parseNfsShare(EMCVNXConnection conn, EMCVNXNfsShare s){
		// File system and snap references are optional and converted only when present.
		ObjectReferenceWithId fs = s.getFilesystem();
		if (fs != null)
			fs.setId(conn.getPK("filesystem", fs.getId()));
		
		ObjectReferenceWithId snap = s.getSnap();
		if (snap != null)
			snap.setId(conn.getPK("snap", snap.getId()));
		
		// All four host access lists go through the same VNX-id-to-primary-key conversion.
		convertFromVnxId(conn, s.getNoAccessHosts());
		convertFromVnxId(conn, s.getReadOnlyHosts());
		convertFromVnxId(conn, s.getReadWriteHosts());
		convertFromVnxId(conn, s.getRootAccessHosts());
	}
	
	/*
	 * List all NFS shares 
	 */
	public List<EMCVNXNfsShare> getNfsShares(EMCVNXClient client) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// All NFS shares are listed without a filter; each one is parsed, including its host
		// lists.
		List<EMCVNXNfsShare> shares =
				conn.getObjectList(
						"nfsShare", 
						EMCVNXNfsShare.class, null, false);
		
		for(EMCVNXNfsShare share : shares){
			this.parseNfsShare(conn, share);
		}
		
		return shares;
	}

	/*
	 * List NFS shares 
	 */
	public List<EMCVNXNfsShare> getNfsShares(EMCVNXClient client, String fsId) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// Narrows the listing to one file system, using its VNX id in the filter.
		String filter = FILESYSTEM_ID_EQ + conn.getVnxId(fsId) + "\"";

		List<EMCVNXNfsShare> shares =
				conn.getObjectList(
						"nfsShare", 
						EMCVNXNfsShare.class, filter, false);
		
		for(EMCVNXNfsShare share : shares){
			this.parseNfsShare(conn, share);
		}
		
		return shares;
	}
	
	/*
	 * Get 
	 */
	public EMCVNXNfsShare getNfsShare(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		EMCVNXNfsShare share =
				conn.getObject(
						"nfsShare", 
						id, EMCVNXNfsShare.class);
		// Parsing maps the share's file system, snap and host ids back to primary keys.
		this.parseNfsShare(conn, share);
		return share;
	}

	/*
	 * Create
	 */
	public EMCVNXNfsShare createNfsShare(EMCVNXClient client, EMCVNXNfsShareCreateParam param) {
		ObjectReferenceWithId snap = param.getSnap();
		// As for CIFS shares, snap, path and name are required.
		if(snap == null ||
			param.getPath() == null ||
			param.getName() == null)
			throw new EMCVNXInvalidInputException();

		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		// The snap id is converted first, then each of the four host lists, so the create request
		// carries only VNX ids.
		snap.setId(conn.getVnxId(snap.getId()));
		
		conn.convertFromPK(param.getNoAccessHosts());
		conn.convertFromPK(param.getReadOnlyHosts());
		conn.convertFromPK(param.getReadWriteHosts());
		conn.convertFromPK(param.getRootAccessHosts());
	
		EMCVNXNfsShare share =  conn.createObject(
				"nfsShare", param, 
					EMCVNXNfsShare.class);
		this.parseNfsShare(conn, share);
		return share;
	}
	
	/*
	 * delete 
	 */
	public void deleteNfsShare(EMCVNXClient client, String id) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		conn.deleteObject("nfsShare", id);
	}

	/*
	 * modify 
	 */
	public EMCVNXNfsShare modifyNfsShare(EMCVNXClient client, String id,
			EMCVNXNfsShareCreateParam param) {
		EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
		
		// Only host lists are converted for a modify; no other id in param is rewritten.
		conn.convertFromPK(param.getNoAccessHosts());
		conn.convertFromPK(param.getReadOnlyHosts());
		conn.convertFromPK(param.getReadWriteHosts());
		conn.convertFromPK(param.getRootAccessHosts());

		// Unlike the CIFS share modify, the result here is parsed so its ids come back as primary
		// keys.
		EMCVNXNfsShare share =  conn.modifyObject(
				"nfsShare", id, param, EMCVNXNfsShare.class);
		this.parseNfsShare(conn, share);
		return share;
	}
}
