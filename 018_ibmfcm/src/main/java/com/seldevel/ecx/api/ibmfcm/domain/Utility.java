/*
 * Wraps persisted node DTOs and provider backup and VM types in domain objects. It also applies a
 * node registration request to a stored node by writing DTO fields through reflection, builds a
 * JSON schema from an object's class, and builds an absolute API URL. updateFcmNode passes each
 * value to update, which skips nulls and calls set; set searches the class and all its
 * superclasses for a field with exactly the given name.
 */
package com.seldevel.ecx.api.ibmfcm.domain;

import com.seldevel.ecx.api.ibmfcm.controller.FcmController;
import com.seldevel.ecx.api.ibmfcm.controller.RegisterNode;
import com.seldevel.ecx.ibmproviderfcm.Provider;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackup;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVM;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeDTO;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public final class Utility {
	
	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private Utility() {}

	public static FcmNode toFcmNode(IbmFcmNodeDTO fcmNodeDTO) {
		FcmNode node = new FcmNode();
		node.setNodeDTO(fcmNodeDTO);
		return node;
	}
	
	public static FcmBackup toFcmBackup(FcmNode node, IbmFcmBackup backup) {
		FcmBackup retVal = new FcmBackup();
		retVal.setBackup(backup);
		retVal.setNode(node);
		return retVal;
	}
	
	public static FcmVM toFcmVM(FcmNode node, IbmFcmVM vm) {
		FcmVM retVal = new FcmVM();
		retVal.setNode(node);
		retVal.setVm(vm);
		return retVal;
	}
	
	/**
	 * Only non-null request values are written, so a partial request leaves the other DTO fields
	 * as they were. A name not found in the DTO's class chain throws XSBException, and any fields
	 * written before it stay changed.
	 */
	public static void updateFcmNode(FcmNode node, RegisterNode rn, Provider provider) {
		IbmFcmNodeDTO nodeDTO = node.getNodeDTO();
		
		update(nodeDTO, "hostAddress", rn.getHostAddress());
		update(nodeDTO, "siteId", rn.getSiteId());
		update(nodeDTO, "channelConnectRetryCount", rn.getChannelConnectRetryCount());
		update(nodeDTO, "sessionConnectTimeout", rn.getSessionConnectTimeout());
		update(nodeDTO, "serverAliveCountMax", rn.getServerAliveCountMax());
		update(nodeDTO, "serverAliveInterval", rn.getServerAliveInterval());
		update(nodeDTO, "commandTimeout", rn.getCommandTimeout());
		update(nodeDTO, "comment", rn.getComment());
		update(nodeDTO, "description", rn.getDescription());
		update(nodeDTO, "name", rn.getName());
		update(nodeDTO, "vmCliFilename", rn.getVmCliFilename());
		update(nodeDTO, "vmCliPath", rn.getVmCliPath());
		update(nodeDTO, "user", rn.getUser());
		
		// The DTO was changed in place, so this sets the same reference back on the node.
		node.setNodeDTO(nodeDTO);
	}
	
	/**
	 * Because null means "leave unchanged", this path can never clear a field to null.
	 */
	public static void update(Object instance, String propertyName, Object propertyValue) {
        if (propertyValue != null) {            
        	set(instance, propertyName, propertyValue);
        }
    }
    
    /**
     * The instance must be non-null, since getClass is called on it. The name match is exact and
     * case-sensitive, and the first match wins. Subclass fields are listed before superclass
     * fields, so a subclass field hides a superclass field with the same name.
     */
    public static void set(Object instance, String propertyName, Object propertyValue) {
        if (propertyName == null) {
            throw new XSBException("Property name is null");
        }

        Class<?> clazz = instance.getClass();
        List<Field> fields = new ArrayList<Field>();

        // The labeled block lets a successful write jump past the "Unknown property" throw; if the
        // loop finds no match, control falls through to that throw.
        now: {
            fields = getAllFields(fields, clazz);

            for (Field field : fields) {
                if (field.getName().equals(propertyName)) {
                    // Needed so that private fields can be written.
                    field.setAccessible(true);

                    try {
                        // A value whose type does not fit the field, such as an Integer for a
                        // String field, raises IllegalArgumentException, which is rethrown as
                        // XSBException.
                        field.set(instance, propertyValue);
                    } catch (IllegalArgumentException e) {
                        throw new XSBException(e.getMessage(), e);
                    } catch (IllegalAccessException e) {
                        throw new XSBException(e.getMessage(), e);
                    }
                    break now;
                }
            }

            throw new XSBException("Unknown property: " + propertyName);
        }
    }
    
    /**
     * Adds the fields declared on the type, static ones included, then recurses up to Object,
     * whose superclass is null. The list holds the subclass fields first.
     */
    private static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        fields.addAll(Arrays.asList(type.getDeclaredFields()));

        if (type.getSuperclass() != null) {
            fields = getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }
    
	/**
	 * Only the runtime class is read, not the object's values. Class-level schema is written
	 * first, then field-level schema, both into the same JSONObject.
	 */
	@SuppressWarnings("rawtypes")
	public static JSONObject createSchema(Object object) {
		Class clazz = object.getClass();
		JSONObject jsonObject = new JSONObject();
		com.syncsort.dp.xsb.commons.annotations.Utility.processClassSchema(clazz, jsonObject);
		com.syncsort.dp.xsb.commons.annotations.Utility.processFieldSchema(clazz, jsonObject);
		return jsonObject;
	}
	
	public static String getEndpointUri(String endpoint){
		URI uri = ControllerLinkBuilder.linkTo(FcmController.class).toUri();
		return String.format("%s://%s/api/%s", uri.getScheme(), uri.getAuthority(), endpoint);
	}
	
	
}
