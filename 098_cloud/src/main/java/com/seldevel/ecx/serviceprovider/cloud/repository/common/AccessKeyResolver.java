/*
 * Turns a cloud provider record's access-key link into an AccessKey. The id is taken from the
 * link's last path segment and the key record is read through the identity-key DAO. The secret is
 * decrypted when the key carries properties.
 */
package com.seldevel.ecx.serviceprovider.cloud.repository.common;

import com.seldevel.ecx.serviceprovider.cloud.domain.AccessKey;
import com.seldevel.ecx.serviceprovider.cloud.domain.error.AccessKeyNotFoundException;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.syncsort.dp.xsb.persistence.dto.CloudProviderDTO;
import com.syncsort.dp.xsb.persistence.dto.IdentityKeyDTO;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccessKeyResolver {

    private final IdentityKeyDAO keyDao;

    @Autowired
    public AccessKeyResolver(IdentityKeyDAO keyDao) {
        this.keyDao = Objects.requireNonNull(keyDao);
    }

    public AccessKey resolve(CloudProviderDTO dto) {
        // Any failure below is rewrapped as AccessKeyNotFoundException with the original as its
        // cause, including a null link, a non-numeric id, or the not-found exception thrown just
        // inside.
        try {
            long id = getAccessKeyId(dto);
            IdentityKeyDTO keyDto = keyDao.read(id);
            if (keyDto == null) {
                throw new AccessKeyNotFoundException(
                        "Failed to find access key for cloud provider (name: " + dto.getName() + ").");
            }
            return new AccessKey(keyDto.getAccess(), extractSecret(keyDto));
        } catch (Exception e) {
            throw new AccessKeyNotFoundException(
                    "Failed to find access key for cloud provider (name: " + dto.getName() + ").", e);
        }
    }

    private static long getAccessKeyId(CloudProviderDTO dto) {
        ObjWithHref accessKeyLink = dto.getAccesskey();
        String href = accessKeyLink.getHref();
        String id = extractId(href);
        // A link of the form a/b/7 gives id 7; a last segment that is not a number makes
        // Long.valueOf throw NumberFormatException.
        return Long.valueOf(id);
    }

    private static String extractId(String href) {
        // With no slash, lastIndexOf returns -1, so the whole href is used as the id.
        int lastSlashIndex = href.lastIndexOf("/");
        return href.substring(lastSlashIndex + 1);
    }

    private static String extractSecret(IdentityKeyDTO dto) {
        // The key's properties are deserialized and handed to PasswordUtils to decrypt the stored
        // secret; without them the stored secret is returned unchanged.
        if (dto.getProperties() != null) {
            ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
            return PasswordUtils.decryptPassword(dto.getSecret(), resProps);
        } else {
            return dto.getSecret();
        }
    }
}
