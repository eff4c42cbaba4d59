/*
 * Resolves a slash-separated inventory path to a vSphere node, keeping a tree of nodes already
 * found. Each level not yet in the tree is fetched with a REST GET on the parent's vmview href,
 * matched by name and added, so later lookups reuse it. The constructor runs init, which builds
 * the root node and compiles the folder-id pattern; every other method needs both. All requests
 * carry the same session id in their headers.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm.utils;

import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.utility.TreeNode;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class VSphereObjectBrowser {
	final
	private static Logger logger = LoggerFactory.getLogger(VSphereObjectBrowser.class);

	/**
	 * Placeholder only; init replaces it with the real root.
	 */
	private TreeNode<VSphereNode> root = new TreeNode<VSphereNode>();
	private SessionIdentifier sessionId;
	private String vsphereNodeId;
	
	/**
	 * {0} is filled with vsphereNodeId through MessageFormat.
	 */
	private String VMWARE_NODE_PATTERN="http://localhost:8082/api/hypervisor/{0}";
	private String ROOT_NODE_BROWSE_PATTERN=VMWARE_NODE_PATTERN+"/vmcontent";
	private String VMWARE_VM_BROWSE_PATTERN=VMWARE_NODE_PATTERN+"/vm/";
	private static String FOLDER_PATH_SEPARATOR="/";
	private Pattern pattern;
	
	public VSphereObjectBrowser(SessionIdentifier sessionId, String vsphereNodeId)
	{
		this.sessionId = sessionId;
		this.vsphereNodeId = vsphereNodeId;
		init();
	}
	
	/**
	 * Input can be 
	 * 			/Data Center
	 * 			/Data Center/folder
	 * 			/Data Center/folder/sub-folder
	 * 
	 * @param path
	 */
	public VSphereNode getVSphereNodeObj(String path)
	{
		// "/Data Center/folder" gives ["Data Center", "folder"]; repeated separators make no empty
		// tokens, and a null path or "/" gives none, so the root's own data is returned.
		List<String> tokens = getTokens(path); 
		TreeNode<VSphereNode> treeNode = root;
		TreeNode<VSphereNode> childNode = null;

		// One probe object is reused and only its name changes per token.
		VSphereNode ndToCheck = new VSphereNode();
		
		for(String token : tokens)
		{
			ndToCheck.setName(token);
			// A child already in the tree avoids any REST call.
			childNode = treeNode.getChild(ndToCheck);
			if(childNode == null)
			{
				// Lists the parent's contents and takes the first node whose name equals the token
				// exactly.
				VSphereNode nd = getMatchingObject(treeNode.getData().getLinks().getVspherevmview().getHref(),token);
				if(nd == null){
					logger.info("Failed to find " + token + " object during browse.  Search Pattern :" + path );
					return null;
				}
				// For a folder's href ".../folder/{key}/vmcontent" this gives its key; the root
				// and datacenters give null.
				nd.setParentFolderId(getFolderIdFromURL(treeNode.getData().getLinks().getVspherevmview().getHref()));

				treeNode.addChild(new TreeNode<VSphereNode>(nd));
				// Looked up again, so childNode refers to the entry now held by the tree.
				childNode = treeNode.getChild(ndToCheck);
				
			}
			treeNode = childNode;
		}
		
		if(treeNode != null)
		{
			return treeNode.getData();
		}
		return null;
	}
	
	private void init()
	{
		String url = MessageFormat.format(ROOT_NODE_BROWSE_PATTERN, vsphereNodeId);
		// The lazy group takes the text between the first "/folder/" and the next "/vmcontent".
		pattern = Pattern.compile(Pattern.quote("/folder/") + "(.*?)" + Pattern.quote("/vmcontent"));
	
		// The root is named by the node id, and its vmview link is the only link set, so the first
		// path token is browsed from it.
		VSphereNode baseNode = new VSphereNode();
		baseNode.setName(vsphereNodeId);
		VSphereNode.Links links = new VSphereNode.Links();
		VSphereNode.Link link = new VSphereNode.Link();
		link.setHref(url);
		links.setVspherevmview(link);
		baseNode.setLinks(links);
		
		this.root = new TreeNode<VSphereNode>(baseNode);
	}
	
	private List<String> getTokens(String name)
	{
		List<String> folders = new ArrayList<String>();
		if(name != null)
		{
			StringTokenizer st= new StringTokenizer(name,FOLDER_PATH_SEPARATOR);
			while(st.hasMoreTokens())
			{
				folders.add(st.nextToken());
			}
		}
		return folders;
			
	}
	
	/**
	 * <b>Virtual Machine View</b>  {@literal GET /api/hypervisor/{node}/vm/{nodeid}} 
	 * 
	 * @param nodeid
	 * @return {@link VSphereNode}
	 */
	public VSphereNode getVM(String nodeid)
	{
		// Node "1001" and nodeid "vm-111" give ".../hypervisor/1001/vm/vm-111"; the nodeid is
		// appended after formatting, so MessageFormat never parses it.
		String url = MessageFormat.format(VMWARE_VM_BROWSE_PATTERN, vsphereNodeId)+nodeid;

		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			ResponseEntity<VSphereNode> response = (new CustomRestTemplate ()).exchange(url, HttpMethod.GET,
					request, VSphereNode.class);
			VSphereNode node = response.getBody();
			return node;
		} catch (Exception e) {
			logger.info("Failed to get information for :" + url,  e);

		}
		return null;
		
	}
	
	private List<VSphereNode> browseURL(String url, SessionIdentifier sessionId)
	{
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			ResponseEntity<VSphereNodeContainer> response = (new CustomRestTemplate ()).exchange(url, HttpMethod.GET,
					request, VSphereNodeContainer.class);
			VSphereNodeContainer nodes = response.getBody();
			// A missing body throws inside the try; it and null contents both end in an empty
			// list, so callers can use size() without a null check.
			List<VSphereNode>result = nodes.getContents();
			if(result != null)
				return result;
		} catch (Exception e) {
			logger.info("Failed to get information for :" + url,  e);

		}
		return Collections.emptyList();
	}
	
	private VSphereNode getMatchingObject(String url, String name)
	{
		List<VSphereNode> ndList = browseURL(url, sessionId);
		logger.info("Looking for " + name + " Done browsing  : " +  url + "  object count "  + ndList.size());
		for(VSphereNode nd : ndList)
		{
			if(nd.getName().equals(name))
			{
				logger.info(" Done browsing  : " +  url + " . Matching object found  " +  name + "  NODE key " + nd.getId());
				return nd;
			}
		}
		logger.info(" Done browsing  : " +  url + " . Matching object NOT FOUND  " +  name );
		return null;
	}
	
	public String getFolderIdFromNode(VSphereNode node)
	{
		try
		{		
			// A missing link anywhere in the chain throws, is caught, and gives null; an href
			// ".../folder/abc/vmcontent" gives "abc".
			Matcher m = pattern.matcher(node.getLinks().getVspherevmview().getHref());
			if(!m.find())
				return null;
			return m.group(1);
		}
		catch(Exception e)
		{
			logger.info("Failed to find folderId :",e);
		}
		return null;
	}
	
	public String getFolderIdFromURL(String url)
	{		
		// There is no catch here, so url must not be null.
		Matcher m = pattern.matcher(url);
		if(m.find())
			return m.group(1);
		return null;
	}
	
}
