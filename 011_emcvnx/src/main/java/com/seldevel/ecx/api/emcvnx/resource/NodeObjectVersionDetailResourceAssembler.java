/*
 * Resolves a version id into the resource for one LUN or filesystem version. buildResource splits
 * the id into object type, object id and session id, asks the provider catalog for that version
 * through the given client, and passes the result to the matching assembler. Malformed ids and
 * unknown types raise EMCVNXInvalidInputException.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.resource.filesystem.FilesystemResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.lun.LunResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProviderCatalog;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXInvalidInputException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;

import org.springframework.beans.factory.annotation.Autowired;

public class NodeObjectVersionDetailResourceAssembler {

    @Autowired
    private EMCVNXProviderCatalog emcvnxProviderCatalog;

    @Autowired
    private LunResourceAssembler lunResourceAssembler;

    @Autowired
    private FilesystemResourceAssembler filesystemResourceAssembler;

    public Object buildResource(EMCVNXClient client, String emcvnxId, String versionId) {

        Object resource = null;

        String[] objectArray = splitVersionId(versionId);
        if (objectArray.length != 3) {
            throw new EMCVNXInvalidInputException();
        }

        // Type matching ignores case, so "LUN" and "lun" both reach this branch; the object id and
        // session id go to the catalog unchanged.
        if (objectArray[0].equalsIgnoreCase("lun")) {
            EMCVNXLun lun = emcvnxProviderCatalog.getLunVersion(client, objectArray[1], objectArray[2]);
            resource = lunResourceAssembler.toVersionResource(emcvnxId, lun, "?time=0");
        } else if (objectArray[0].equalsIgnoreCase("filesystem")) {
            EMCVNXFileSystem fileSystem = emcvnxProviderCatalog.getFileSystemVersion(client, objectArray[1], objectArray[2]);
            resource = filesystemResourceAssembler.toVersionResource(emcvnxId, fileSystem, "?time=0");
        } else {
            throw new EMCVNXInvalidInputException();
        }

        return resource;
    }

    // Splits "<objectName>.<objectId>.<sessionId>" into its three parts
    private String[] splitVersionId(String versionId) {
        if (versionId == null) {
            throw new EMCVNXInvalidInputException();
        }
        // Splitting uses the first and last dot, so the object id may itself contain dots:
        // "lun.a.b.5" yields lun, a.b and 5.
        int firstDot = versionId.indexOf('.');
        if (firstDot == -1) {
            throw new EMCVNXInvalidInputException();
        }
        int lastDot = versionId.lastIndexOf('.');
        if (lastDot == -1) {
            throw new EMCVNXInvalidInputException();
        }
        // Rejects an empty type (leading dot), a single dot, an empty object id (adjacent dots)
        // and an empty session id (trailing dot); e.g. "lun..5" has firstDot 3 and lastDot 4 and
        // fails the adjacent-dot check.
        if ((firstDot == 0) || (lastDot == firstDot) || (lastDot == (firstDot+1)) || (lastDot == (versionId.length() - 1))) {
            throw new EMCVNXInvalidInputException();
        }
        String objectName = versionId.substring(0, firstDot);
        String objectId = versionId.substring(firstDot+1, lastDot);
        String sessionId = versionId.substring(lastDot+1);
        return new String[]{objectName, objectId, sessionId};
    }
}
