/*
 * Holds the four names of one application type and resolves requested versions or object ids to
 * catalog objects through the given ApplicationDataProvider. Arguments with a session id are
 * matched inside that session's objects, and arguments without one are fetched together by id. Any
 * id that cannot be resolved still yields a placeholder CatalogObject that has only its objectPk
 * set.
 */
package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;
import com.seldevel.ecx.api.application.query.CatalogObject;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationControllerInfoBase implements ApplicationControllerInfo {

    /**
     * AppControllerInfos builds these with the type string passed for all four names; the setters
     * can change them later.
     */
    private String applicationType;
    private String rbacName;
    private String endpoint;
    private String displayName;

    @Override
    public String getApplicationType() {
		return applicationType;
	}

    @Override
	public String getRbacName() {
		return rbacName;
	}

    @Override
	public String getEndpoint() {
		return endpoint;
	}

    @Override
	public String getDisplayName() {
		return displayName;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public void setRbacName(String rbacName) {
		this.rbacName = rbacName;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	
	public ApplicationControllerInfoBase() {
		super();
	}

	public ApplicationControllerInfoBase(String applicationType, String rbacName,
			String endpoint, String displayName) {
		super();
		this.applicationType = applicationType;
		this.rbacName = rbacName;
		this.endpoint = endpoint;
		this.displayName = displayName;
	}
	

    /**
     * Subclasses can override this; the base version returns the shared lookup unchanged.
     */
    @Override
    public List<CatalogObject> getCatalogObjectsAssociated(String clientSessionId, ApplicationAssociatedArgs[] args, ApplicationDataProvider catalogRestClient) {
        // This is the default base implementation of getCatalogObjectsAssociated.
        return getCatalogAssociated(clientSessionId, args, catalogRestClient);
    }

    // Given a clientSessionId and the list of versions or version copies,
    // this will query the catalog and return the corresponding catalog objects.
    private List<CatalogObject> getCatalogAssociated(String clientSessionId,
            ApplicationAssociatedArgs[] args, ApplicationDataProvider catalogRestClient) {
        List<CatalogObject> rCatObjs = new ArrayList<CatalogObject>();

        
        // Caches each session's object list, so several arguments in one session cost one
        // getObjectsBySession call.
        Map<String, List<DTOProviderBase>> map = new HashMap<String, List<DTOProviderBase>>();
        // The first argument fixes the type and the masked flag for the whole call, so args must
        // hold at least one element, and arguments of any other type are skipped in both passes.
        String type = args[0].getType().toString();
        boolean maskedonly = args[0].isMaskedonly();
        
        String latestSessionId = null;
        boolean gotIds = false;
        
        for (ApplicationAssociatedArgs arg : args) {
            if (arg.getSessionId() == null)
                continue;
            if (arg.getType().toString().equals(type) == false)
                continue;

            List<DTOProviderBase> aVersions = null;
            String sessionId = null;

            // Session "0" stands for the latest session. It is looked up once, with the id of the
            // first such argument, and reused for every later "0" argument; if that lookup returns
            // null, every "0" argument is skipped with no placeholder.
            if (arg.getSessionId().equals("0")) {
                if (gotIds == false) {
                    String id = catalogRestClient.getLatestSessionId(type, arg.getId(), maskedonly);
                    gotIds = true;
                    // We have the id, may be null
                    if (id == null)
                        continue;
                    
                    latestSessionId = id;
                }
                
                if (latestSessionId == null)
                    continue;
                sessionId = latestSessionId;
            } else {
                sessionId = arg.getSessionId();
            }

            if (map.containsKey(sessionId)) {
                aVersions = map.get(sessionId);
            } else {
                aVersions = catalogRestClient.getObjectsBySession(type, sessionId);
                map.put(sessionId, aVersions);
            }

            // A matched object is removed from the cached list, so a second argument with the same
            // id in the same session finds nothing and gets a placeholder.
            Iterator<DTOProviderBase> iter = aVersions.iterator();
            boolean added = false;
            
            while (iter.hasNext()) {
                DTOProviderBase version = iter.next();
                String pk = version.getPrimaryKey();
                if (pk == null)
                    continue;
                
                if (pk.equals(arg.getId())) {
                    rCatObjs.add(toCatObj(version));
                    added = true;
                    iter.remove();
                }
            }
            
            if (added == false) {
                // Could not find in the sessionid
                rCatObjs.add(fakeCatalogObject(arg.getId()));
            }
        }

        // Arguments with no session id are collected as a set, so duplicate ids become one query
        // and one result.
        Set<String> objectIds = new HashSet<String>();

        for (ApplicationAssociatedArgs arg : args) {
            if (arg.getSessionId() != null)
                continue;
            if (arg.getType().toString().equals(type) == false)
                continue;
            objectIds.add(arg.getId());
        }

        if (objectIds.size() > 0) {
            List<DTOProviderBase> objectssAllVersions = catalogRestClient.getObjectsByIds(type,
                    objectIds.toArray(new String[0]), true);
            for (DTOProviderBase version : objectssAllVersions) {
                // Only objects whose masked state equals maskedonly are kept; e.g. with maskedonly
                // true, an object without ProtectionInfo counts as unmasked and is dropped.
                if (checkMaskedonly(version, maskedonly))
                    rCatObjs.add(toCatObj(version));
            }

            // The check runs over the whole result list, so an id already covered in the session
            // pass, or by any returned object with that pk, gets no placeholder.
            for (String pk : objectIds) {
                boolean found = false;
                for (CatalogObject obj : rCatObjs) {
                    if (pk.equals(obj.getObjectPk())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    rCatObjs.add(fakeCatalogObject(pk));
                }
            }
        }

        return rCatObjs;
    }

    private boolean checkMaskedonly(DTOProviderBase version, boolean maskedonly) {
        return (isMaskedObject(version) == maskedonly);
    }

    private boolean isMaskedObject(DTOProviderBase object) {
        // If this object has ProtectionInfo, we check the isMasked flag
        // in ProtectionInfo. Otherwise, we return false
        ProtectionInfo protectionInfo = object.getProtectionInfo();
        if (protectionInfo == null) {
            return false;
        }
        return protectionInfo.isMasked();
    }

    private CatalogObject fakeCatalogObject(String pk) {
        CatalogObject object = new CatalogObject();
        object.setObjectPk(pk);
        return object;
    }

    /**
     * The id comes from the primary key, while objectPk is read from the "pk" entry of the
     * converted property map, so the two can differ.
     */
    private CatalogObject toCatObj(DTOProviderBase version) {
        CatalogObject object = new CatalogObject();

        String id = version.getPrimaryKey();
        object.setId(id);

        Map<String, Object> properties = (Map<String, Object>) ResourceUtility
                .buildResourceFromDomainObject(version, Map.class);
        object.setProperties(properties);

        // Get objectPk from the properties.
        String pk = (String) properties.get("pk");
        object.setObjectPk(pk);
        return object;
    }
}
