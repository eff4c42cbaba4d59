/*
 * Parses the name once in the constructor; both getters wrap the stored parts in Optionals.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a catalog backup snapshot's name, "SPP_<session>_<sub-policy>_<volume>_<SLA policy>"
 * (see ProtectionServiceProviderUtils.getCatalogBackupSnapshotName); a name of another form has none.
 */
public class CatalogBackupSnapshotName {

    /**
     * Case-insensitive. The two middle parts cannot hold underscores, but the policy part can:
     * "SPP_123_daily_vol1_My_Gold" gives session "123" and policy "My_Gold", while
     * "SPP_123_daily_vol1" gives the session and no policy. A null name is matched as empty and
     * yields neither.
     */
    private static final Pattern NAME = Pattern.compile("(?i)^spp_([0-9]+)_[^_]*_[^_]*(?:_(.+))?$");

    private final String sessionId;
    private final String slaPolicyName;

    public CatalogBackupSnapshotName(String name) {
        Matcher matcher = NAME.matcher(name == null ? "" : name);
        boolean matches = matcher.matches();
        this.sessionId = matches ? matcher.group(1) : null;
        this.slaPolicyName = matches ? matcher.group(2) : null;
    }

    public Optional<String> getSessionId() {
        return Optional.ofNullable(sessionId);
    }

    public Optional<String> getSlaPolicyName() {
        return Optional.ofNullable(slaPolicyName);
    }
}
