package com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal;

import com.seldevel.ecx.serviceprovider.common.storage.association.AssociationNameGenerator;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Manages the associations of storages
 *
 * @see AssocLib
 */
public class AssociationManager {

    private static final Logger logger = LoggerFactory.getLogger(AssociationManager.class);
    private final AssocLib assocLib;

    /**
     * Constructor
     *
     * @param assocLib a non-null instance of {@link AssocLib}
     */
    @Autowired
    public AssociationManager(AssocLib assocLib) {
        this.assocLib = assocLib;
    }

    /**
     * This method verifies that there are no associations
     * at all to this storage. {@link XSBProviderCannotBeDeregisteredInUseException}
     * will be thrown if any associations are detected.
     *
     * @param id   the id of the storage
     * @param type the type of the storage
     * @throws XSBProviderCannotBeDeregisteredInUseException
     */
    public void assertNoAssociations(String id, String type) {
        // Only incoming "USES" edges into this storage's vertex block deregistration. Note the
        // helper takes type before id, the reverse of this method's parameters.
        List<Edge> edges = findIncomingEdges(type, id);

        if (!edges.isEmpty()) {
            // Only the storage type goes into the exception parameters; the id is not reported.
            throw new XSBProviderCannotBeDeregisteredInUseException(
                    new String[]{type}
            );
        }
    }

    /**
     * The vertex name must be built exactly as in removeAllAssociation, type first and then id, or
     * the two methods would address different vertices.
     */
    private List<Edge> findIncomingEdges(String type, String id) {
        return assocLib.getIncomingEdges(
                "storage", // vertex type
                AssociationNameGenerator.generateName(type, id), // vertex name
                "USES" // relationship
        );
    }

    /**
     * This method attempts to delete the vertex of the given storage,
     * removing any associations to it. Failures are logged as errors
     * and not rethrown.
     *
     * @param id   the id of the storage
     * @param type the type of the storage
     */
    public void removeAllAssociation(String id, String type) {
        // Every exception is logged and swallowed, so callers cannot tell whether the vertex was
        // actually removed.
        try {
            assocLib.deleteVertex(
                    "storage", // vertex type
                    AssociationNameGenerator.generateName(type, id));
        } catch (Exception e) {
            logger.error("There has been some problem in removing vertex for storage " +
                    type + " with ID " + id + ". reason: ", e);
        }
    }
}
