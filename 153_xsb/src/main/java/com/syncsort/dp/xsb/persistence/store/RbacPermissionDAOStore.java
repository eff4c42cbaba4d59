/*
 * Serves RbacPermissionDAO from the record store and, once the bean is built, seeds it from a
 * class-path catalogue of permission ids. Each new id becomes a record whose virtual-resource name
 * is the text before its first dot. Reads by name, by virtual resource and of all records then go
 * to the inherited StoreDAOSupport helpers.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.syncsort.dp.xsb.persistence.dto.RbacPermissionDTO;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.annotation.PostConstruct;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Repository;

/** RbacPermissionDAO kept in the record store, one record per {@link RbacPermissionDTO}. */
@Repository
public class RbacPermissionDAOStore extends StoreDAOSupport<RbacPermissionDTO> implements RbacPermissionDAO {

    /**
     * Class-path location of the permission catalogue that loadCatalogue reads as UTF-8 text.
     */
    static final String CATALOGUE = "META-INF/ecx/rbac-permissions.txt";

    public RbacPermissionDAOStore() {
        super(RbacPermissionDTO.class);
    }

    /**
     * Stores the permissions of the catalogue file not stored yet: one id a line, the part before
     * the dot naming its virtual resource, the id doubling as its display-name key.
     */
    @PostConstruct
    public void loadCatalogue() throws IOException {
        // try-with-resources closes the reader even on failure. An IOException from a missing
        // resource propagates out of this @PostConstruct method and fails the bean's creation.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new ClassPathResource(CATALOGUE).getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String name = line.trim();
                // Blank lines, lines starting with "#", and ids already stored under this DTO kind
                // are skipped, so loading again at each start adds only ids new to the catalogue.
                if (name.isEmpty() || name.startsWith("#") || store.readByName(RbacPermissionDTO.class.getName(), name, RbacPermissionDTO.class) != null) {
                    continue;
                }
                RbacPermissionDTO dto = new RbacPermissionDTO();
                dto.setName(name);
                // Cuts at the first dot: "vm.backup.run" gives the virtual resource "vm".
                dto.setVirtResName(name.substring(0, name.indexOf('.')));
                dto.setDisplayNameTranslationKey(name);
                createRecord(dto);
            }
        }
    }

    @Override
    public RbacPermissionDTO readByName(String name) {
        return readRecordByName(name);
    }

    @Override
    public List<RbacPermissionDTO> getPermissionsForVirtualResource(String value) {
        // Matches the virtResName field that loadCatalogue filled from each id's prefix.
        return filterRecords("virtResName", value);
    }

    @Override
    public List<RbacPermissionDTO> listAll() {
        return listRecords();
    }
}
