/*
 * Maps stored RBAC paths that end in a VM, folder, datacenter or volume segment under a hypervisor
 * onto their current path. A path is parsed by the first of four static regexes that matches it in
 * full, giving a HypervisorRbacInfo. Its object kind then selects one of the helper's lookup
 * methods, which fetches the object live and returns the rebuilt path. The helper must be set
 * through its setter before a matching path is resolved. A miss at any step is logged and reported
 * as null.
 */
package com.seldevel.ecx.api.hypervisor.rbac;

import com.syncsort.dp.xsb.service.commons.security.SecurityResourceHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorSecurityResourceHandler implements SecurityResourceHandler {

    private static final Logger logger = LoggerFactory.getLogger(HypervisorSecurityResourceHandler.class);

    private HypervisorSecurityResourceHelper hypervisorSecurityResourceHelper;


    /**
     * Filled once in the static block in VM, folder, datacenter, volume order;
     * getHypervisorInfoFromRbacPath takes the first full match.
     */
    private static List<Pattern> hypervisorRbacPatterns;

    /**
     * The four regexes share one shape and differ only in the last segment. The path must contain
     * /hypervisor.type:<type>/hypervisor:<digits>, may carry any further segments, and must end in
     * <kind>:<id> with an id of word characters only. For
     * root:0/hypervisor.type:vmware/hypervisor:1001/vdc:dc1/vm:42 the groups are vmware, 1001 and
     * 42; an id such as vm-42 does not match.
     */
    private static final String hypervisorVmRegex = "\\S+/hypervisor.type:(?<hypervisorType>\\S+)/hypervisor:(?<hypervisorId>\\d+)/??\\S*/vm:(?<hypervisorVm>\\w+)$";
    private static final String hypervisorFolderRegex = "\\S+/hypervisor.type:(?<hypervisorType>\\S+)/hypervisor:(?<hypervisorId>\\d+)/??\\S*/vfld:(?<hypervisorFolder>\\w+)$";
    private static final String hypervisorDatacenterRegex = "\\S+/hypervisor.type:(?<hypervisorType>\\S+)/hypervisor:(?<hypervisorId>\\d+)/??\\S*/vdc:(?<hypervisorDatacenter>\\w+)$";
    private static final String hypervisorDatastoreRegex = "\\S+/hypervisor.type:(?<hypervisorType>\\S+)/hypervisor:(?<hypervisorId>\\d+)/??\\S*/volume:(?<hypervisorVolume>\\w+)$";

    static {
        Pattern hypervisorVmPattern = Pattern.compile(hypervisorVmRegex);
        Pattern hypervisorFolderPattern = Pattern.compile(hypervisorFolderRegex);
        Pattern hypervisorDatacenterPattern = Pattern.compile(hypervisorDatacenterRegex);
        Pattern hypervisorDatastorePattern = Pattern.compile(hypervisorDatastoreRegex);

        hypervisorRbacPatterns = new ArrayList<>();
        hypervisorRbacPatterns.add(hypervisorVmPattern);
        hypervisorRbacPatterns.add(hypervisorFolderPattern);
        hypervisorRbacPatterns.add(hypervisorDatacenterPattern);
        hypervisorRbacPatterns.add(hypervisorDatastorePattern);
    }

    /**
     * Method to get the types of resources supported by this resource handler.
     *
     *  Right now only vm, folder, datacenter and storage are supported.
     *
     * @return a Set of strings representing the resource types
     */
    public Set<String> getSupportedTypes() {
        // The kinds are the last-segment tokens of the four regexes and the cases in
        // getLatestResourcePath; a new set is built on each call.
        return new HashSet<>(Arrays.asList("vm", "vfld", "vdc", "volume"));
    }

    /**
     * Method which resolves the ids for the resources and return the new hypervisor rbac path
     * data from the old rbac_path
     *
     * @param rbacPath the path to be updated
     * @return the new rbac path
     */
    public String getLatestResourcePath(String rbacPath) {
        // A null path skips parsing and goes straight to the error log and null result.
        Optional<String> rbacPathOptional = Optional.ofNullable(rbacPath);
        if(rbacPathOptional.isPresent()) {
            Optional<HypervisorRbacInfo> hypervisorRbacInfoOptional = getHypervisorInfoFromRbacPath(rbacPath);

            if (hypervisorRbacInfoOptional.isPresent()) {
                HypervisorRbacInfo hypervisorRbacInfo = hypervisorRbacInfoOptional.get();

                // For info built by getHypervisorInfoFromRbacPath this is always one of the four
                // literals, so the default case is not reached.
                switch(hypervisorRbacInfo.getHypervisorObj()) {
                    case "vm":
                        Optional<String> updatedHypervisorVmResourcePathOptional =
                                hypervisorSecurityResourceHelper.getUpdatedHypervisorVmResourcePath(hypervisorRbacInfoOptional);
                        // An empty helper result breaks out of the switch instead of returning, so
                        // it ends in the same log and null as an unmatched path.
                        if(updatedHypervisorVmResourcePathOptional.isPresent()) return updatedHypervisorVmResourcePathOptional.get();
                        break;
                    case "vfld":
                        Optional<String> updatedHypervisorFolderResourcePathOptional =
                                hypervisorSecurityResourceHelper.getUpdatedHypervisorFolderResourcePath(hypervisorRbacInfoOptional);
                        if(updatedHypervisorFolderResourcePathOptional.isPresent()) return updatedHypervisorFolderResourcePathOptional.get();
                        break;
                    case "vdc":
                        Optional<String> updatedHypervisorDatacenterResourcePathOptional =
                                hypervisorSecurityResourceHelper.getUpdatedHypervisorDatacenterResourcePath(hypervisorRbacInfoOptional);
                        if(updatedHypervisorDatacenterResourcePathOptional.isPresent()) return updatedHypervisorDatacenterResourcePathOptional.get();
                        break;
                    case "volume":
                        Optional<String> updatedHypervisorDatastoreResourcePathOptional =
                                hypervisorSecurityResourceHelper.getUpdatedHypervisorDatastoreResourcePath(hypervisorRbacInfoOptional);
                        if(updatedHypervisorDatastoreResourcePathOptional.isPresent()) return updatedHypervisorDatastoreResourcePathOptional.get();
                        break;
                    default:
                        break;
                }
            }
        }
        // Reached for a null path, a path no regex matches, or an empty helper result; the caller
        // gets null, not the old path.
        logger.error(MessageFormat.format("Error getting updated rbac path rbacPath({0}), ", rbacPath));
        return null;
    }

    /**
     * Not implemented; always returns null.
     *
     */
    public String getUrlPathForResource(String type, String id) {
        return null;
    }

    /**
     *  Takes a pattern and get the hypervisor rbac type
     *
     * @param pattern the pattern which is being used
     * @return the hypervisor type as an optional
     */
    private static Optional<String> getHypervisorRbacPatternType(Pattern pattern) {
        // Recovers the kind from the regex source. The text after the last slash, for example
        // vm:(?<hypervisorVm>\w+)$, is split on the colon, and its first part, vm, is the result.
        // This only works while each regex keeps its kind token right after its last slash.
        List<String> hypervisorRbacPathList = Stream.of(pattern.pattern().split("/"))
                .map (elem -> new String(elem))
                .collect(Collectors.toList());

        List<String> hypervisorChildList = Stream.of(hypervisorRbacPathList.get(hypervisorRbacPathList.size()-1).split(":"))
                .map (elem -> new String(elem))
                .collect(Collectors.toList());

        switch(hypervisorChildList.get(0)) {
            case "vm":
                return Optional.of("vm");
            case "vfld":
                return Optional.of("vfld");
            case "vdc":
                return Optional.of("vdc");
            case "volume":
                return Optional.of("volume");
            default:
                // Empty for a token outside the four kinds, which none of the current regexes
                // produce.
                return Optional.ofNullable(null);
        }
    }

    /**
     *
     *
     * @param rbacPath the rbacPath which is needed to be referenced into the object referred by it.
     *                 like if it is referencing a datastore, creating an HypervisorRbacInfo object for it.
     * @return the hypervisor rbac structure as an optional
     */
    public static Optional<HypervisorRbacInfo> getHypervisorInfoFromRbacPath(String rbacPath) {

        // matches() requires the whole path to fit, so a VM segment in the middle of a path does
        // not satisfy the VM regex.
        for(Pattern pattern : hypervisorRbacPatterns) {
            Matcher matcher = pattern.matcher(rbacPath);
            if (matcher.matches()) {
                Optional<String> hypervisorPatternOptional = getHypervisorRbacPatternType(pattern);

                if(hypervisorPatternOptional.isPresent()) {
                    // Each case reads the named group of its own regex, so a kind and its group
                    // name must stay paired.
                    switch (hypervisorPatternOptional.get()) {
                        case "vm":
                            return Optional.of(new HypervisorRbacInfo(matcher.group("hypervisorId"),
                                    matcher.group("hypervisorType"), "vm", matcher.group("hypervisorVm")));
                        case "vfld":
                            return Optional.of(new HypervisorRbacInfo(matcher.group("hypervisorId"),
                                    matcher.group("hypervisorType"), "vfld", matcher.group("hypervisorFolder")));
                        case "vdc":
                            return Optional.of(new HypervisorRbacInfo(matcher.group("hypervisorId"),
                                    matcher.group("hypervisorType"), "vdc", matcher.group("hypervisorDatacenter")));
                        case "volume":
                            return Optional.of(new HypervisorRbacInfo(matcher.group("hypervisorId"),
                                    matcher.group("hypervisorType"), "volume", matcher.group("hypervisorVolume")));
                        default:
                            return Optional.ofNullable(null);
                    }
                }
            }
        }
        // No pattern matched the whole path.
        return Optional.ofNullable(null);
    }

    /**
     *
     * @param hypervisorSecurityResourceHelper the helper used to resolve updated resource paths
     */
    public void setHypervisorSecurityResourceHelper(HypervisorSecurityResourceHelper hypervisorSecurityResourceHelper) {
        this.hypervisorSecurityResourceHelper = hypervisorSecurityResourceHelper;
    }
}
