/*
 * Static helpers for the hypervisor API. They turn request parameters and query filters into
 * query-string fragments, location parameters and filter values, and they rewrite version ids.
 * They parse hypervisor metadata paths such as "/MS:1/DC:2/VM:3" with regexes and expand a
 * resource's path into the set of paths used for authorization. They also look up the inventory
 * policy and running inventory jobs through DAOs and run a search REST call. The only shared state
 * is the static pattern map, filled once in the static block and read by findMetadataType.
 */
package com.seldevel.ecx.api.hypervisor.util;

import com.seldevel.ecx.api.hypervisor.resource.HypervisorSearchResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorSearchResources;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorLocationParams;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.syncsort.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicySearchCriteria;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class HypervisorHelper {

    public static final String FORWARD_SLASH = "/";
    public static final String COLON = ":";
    /**
     * Each type pattern is anchored at both ends and captures the last segment's word-character id
     * as group "Id". Because \S+ also matches slashes, any depth of intermediate segments is
     * accepted: "/MS:1/DC:2/VM:3" matches the VM pattern with Id "3".
     */
    public static final Pattern vcenterMetadataPattern = Pattern.compile("^/MS:(?<Id>\\w+)$");
    public static final Pattern vmMetadataPattern = Pattern.compile("^/MS:\\S+/VM:(?<Id>\\w+)$");
    public static final Pattern folderMetadataPattern = Pattern.compile("^/MS:\\S+/FLDR:(?<Id>\\w+)$");
    public static final Pattern datastoreMetadataPattern = Pattern.compile("^/MS:\\S+/VOL:(?<Id>\\w+)$");
    public static final Pattern tagCategoryMetadataPattern = Pattern.compile("^/MS:\\S+/TAGCATEGORY:(?<Id>\\w+)$");
    public static final Pattern tagMetadataPattern = Pattern.compile("^/MS:\\S+/TAG:(?<Id>\\w+)$");

    /**
     * Captures only an all-digit management server id, and matches() needs at least one segment
     * after it, so "/MS:12/VM:5" yields "12" while "/MS:12" yields nothing.
     */
    public static final Pattern hypervisorMetadataPattern = Pattern.compile("^/MS:(?<Id>\\d+)/\\S+");

    /**
     * Keys are the segment type codes, and findMetadataType reads the key of the matching entry.
     * Each pattern needs a different final "/TYPE:" prefix and \w cannot span a slash or colon, so
     * at most one entry matches a path even though HashMap iteration order is unspecified.
     */
    public static Map<String, Pattern> hypervisorMetadataPatternMap = new HashMap<>();

    static {
	hypervisorMetadataPatternMap.put("MS", vcenterMetadataPattern);
	hypervisorMetadataPatternMap.put("VM", vmMetadataPattern);
	// The DC pattern is kept only in this map, with no separate constant.
	hypervisorMetadataPatternMap.put("DC", Pattern.compile("^/MS:\\S+/DC:(?<Id>\\w+)$"));
	hypervisorMetadataPatternMap.put("FLDR", folderMetadataPattern);
	hypervisorMetadataPatternMap.put("VOL", datastoreMetadataPattern);
	hypervisorMetadataPatternMap.put("TAGCATEGORY", tagCategoryMetadataPattern);
	hypervisorMetadataPatternMap.put("TAG", tagMetadataPattern);
    }

    /**
     * Builds a query string fragment carrying the "from" parameter taken from the given
     * request parameters, or "from=recovery" when a "time" parameter is present.
     * @param params request parameters
     * @return query string fragment starting with "?"
     */
    public static String getFromParam(Map<String, Object> params) {
	// Values are appended with no "&" separator, so {from=hlo} gives "?from=hlo", {from=""} gives
	// "?from", {time=...} gives "?from=recovery", and null or empty params give just "?".
	String fromParam = "?";
	if (params != null) {
	    for (Entry<String, Object> entry : params.entrySet()) {
		if (entry.getKey().equals("from")) {
		    fromParam = fromParam + entry.getKey();
		    if (entry.getValue() != null && entry.getValue().toString().isEmpty() == false) {
			fromParam = fromParam + "=" + entry.getValue();
		    }
		} else if (entry.getKey().equals("time")) {
		    //requesting from the time of last recovery
		    fromParam = fromParam + "from=recovery";
		}
	    }
	}
	return fromParam;
    }

    /**
     * Same rules as the Map overload, applied to the non-pagination parameters of the query
     * options; null options give "?".
     */
    public static String getFromParam(BaseQueryOptions queryOptions) {
	String fromParam = "?";
	if (queryOptions != null) {
	    Map<String , Object> params = queryOptions.getNonPaginationParams();
	    for (Entry<String, Object> entry : params.entrySet()) {
		if (entry.getKey().equals("from")) {
		    fromParam = fromParam + entry.getKey();
		    if (entry.getValue() != null && entry.getValue().toString().isEmpty() == false) {
			fromParam = fromParam + "=" + entry.getValue();
		    }
		} else if (entry.getKey().equals("time")) {
		    //requesting from the time of last recovery
		    fromParam = fromParam + "from=recovery";
		}
	    }
	}
	return fromParam;
    }


    /**
     * Each of the four fields is null unless its filter exists with an EQUAL operator.
     */
    public static HypervisorLocationParams getLocationParams (BaseQueryOptions queryOptions) {
	String siteId = getFilterPropertyFromQueryOptions(queryOptions, "siteId");
	String cloudId = getFilterPropertyFromQueryOptions(queryOptions, "cloudId");
	String offloadPartnerType = getFilterPropertyFromQueryOptions(queryOptions, "offloadPartnerType");
	String offloadProvider = getFilterPropertyFromQueryOptions(queryOptions, "offloadProvider");
	return new HypervisorLocationParams (siteId, cloudId, offloadPartnerType, offloadProvider);
    }

    public static String getFilterPropertyFromQueryOptions(BaseQueryOptions queryOptions, String filterProp) {
	// A filter counts only when its operator is set and equals EQUAL. A missing operator returns
	// null here, unlike getFilterValue.
	if (queryOptions != null && queryOptions.getFilters() != null && queryOptions.getFilters().getFilter(filterProp) != null && queryOptions.getFilters().getFilter(filterProp).getOp() != null) {
	    Filters filters = queryOptions.getFilters();
	    String value = filters.getFilter(filterProp).getValue();
	    String op = filters.getFilter(filterProp).getOp();
	    if (value != null && op.equals(FilterOperator.EQUAL.toString())) {
		return value;
	    }
	}
	return null;
    }

    /**
     * Unlike getFilterPropertyFromQueryOptions, a filter with a null operator is treated as an
     * equality filter and its value is returned.
     */
    public static String getFilterValue(Filters filters, String filterProp) {
	if (filters != null && filters.getFilter(filterProp) != null) {
	    String value = filters.getFilter(filterProp).getValue();
	    String op = filters.getFilter(filterProp).getOp();
	    if (value != null && (op == null || op.equals(FilterOperator.EQUAL.toString()))) {
		return value;
	    }
	}
	return null;
    }

    public static String getAndRemoveFilterPropertyFromQueryOptions(BaseQueryOptions queryOptions, String filterProp) {
	// The value is read before the filter is removed. Removal happens even when the filter was not
	// EQUAL and so yielded null.
	String value = getFilterPropertyFromQueryOptions(queryOptions, filterProp);
	if (queryOptions != null)
	    queryOptions.setFilters(removeFilter(queryOptions.getFilters(), filterProp));
	return value;
    }

    public static Filters removeFilter(Filters filters, String filterProp) {
	// Every entry with the given property is dropped, and a new Filters is built from the rest.
	// When no such filter exists, the same instance is returned unchanged.
	if (filters != null && filterProp != null && filters.getFilter(filterProp) != null) {
	    List<FilterWithOp> filterWithOps = new ArrayList<>();
	    for(FilterWithOp filter : filters.getFilters()) {
		if (filterProp.equals(filter.getProperty()) == false)
		    filterWithOps.add(filter);
	    }
	    return new Filters(filterWithOps.toArray(new FilterWithOp[] {}));
	}
	return filters;
    }

    /**
     * Replaces everything between the first and last dot with id. For example, "vm.123.456" with
     * id "789" gives firstdot 2 and seconddot 6, so "vm." + "789" + ".456" = "vm.789.456".
     * "a.b.c.d" becomes "a.x.d". Fewer than two dots, or a null argument, gives null.
     */
    public static String getNewVersionIdFromVersionId(String versionId, String id) {
	if (versionId != null && id != null) {
	    int firstdot = versionId.indexOf('.');
	    int seconddot = versionId.lastIndexOf('.');
	    if (firstdot != -1 && seconddot != -1 && firstdot != seconddot) {
		String newVersionId = versionId.substring(0, firstdot + 1) + id + versionId.substring(seconddot);
		return newVersionId;
	    }
	    else {
		return null;
	    }
	}
	else {
	    return null;
	}
    }

    /**
     * The comparison ignores case, so "HLO" also counts. A non-String "from" value fails the cast
     * with a ClassCastException.
     */
    public static boolean isFromHLO(Map<String, Object> requestParams) {
	if (requestParams != null && requestParams.get("from") != null)
	    return "hlo".equalsIgnoreCase((String)requestParams.get("from"));
	else
	    return false;
    }

    /**
     * Collects each search result's catalogTime as a session id. It then keeps, in their original
     * order, the copies whose session id or version session id is among them. Null copies give an
     * empty list.
     */
    public static List<VersionCopy> getFilteredList(HypervisorSearchResources searchData, List<VersionCopy> copies) {
	HashSet<Long> sessionList = new HashSet<>();
	List<VersionCopy> filteredList = new ArrayList<>();
	for (HypervisorSearchResource resource : searchData.getResults()) {
	    sessionList.add((Long)resource.getSummary().get("catalogTime"));
	}
	if (copies != null) {
	    for (VersionCopy copy : copies) {
		if (sessionList.contains(copy.getSessionId()) || sessionList.contains(copy.getVersionSessionId())) {
		    filteredList.add(copy);
		}
	    }
	}
	return filteredList;
    }

    /**
     * Only the first search result is used, because the loop returns on its first pass; no results
     * give null.
     */
    public static String getVirtualMachineHost(HypervisorSearchResources searchData, String id, HypervisorProviderCatalog hypervisorProviderCatalog) {
	for (HypervisorSearchResource resource : searchData.getResults()) {
	    // String.valueOf stops MessageFormat from adding grouping separators to the number, so id
	    // "42" and catalogTime 1000 give the key "vm.42.1000" rather than "vm.42.1,000".
	    String vmFormat = MessageFormat.format("{0}.{1}.{2}", "vm", id, String.valueOf(resource.getSummary().get("catalogTime")));
	    HypervisorVirtualMachineDTO dto = hypervisorProviderCatalog.getVmVersionById(vmFormat);
	    return dto.getProviderNodeId();
	}
	return null;
    }

    /**
     * Sends a GET with the session's headers to the local search endpoint, with the filters
     * encoded as the "filter" query parameter. Any exception is printed and yields null.
     */
    public static HypervisorSearchResources getSearchResources(Filters filters, String sessionId)
    {
        Map<String, Object> hMap = new HashMap<String, Object>();
        URI uri;
        String hRef = "http://localhost:8082/api/endeavour/search";
        hMap.put("filter", FilterWithOp.toString(filters.getFilters()));

        try
        {
            HttpEntity<Map> request = HttpUtil.getHttpRequestWithHeaders(sessionId);
            hRef = HttpUtil.replaceHttpsWithHttp(hRef);
            uri = new URI(hRef);
            UriComponentsBuilder linkBuilder = ServletUriComponentsBuilder.fromUri(uri);
            uri = new URI((LinkUtility.createParamsLink(linkBuilder, "self", hMap)).getHref());

            ResponseEntity<HypervisorSearchResources> response = (new CustomRestTemplate()).exchange(uri,
                    HttpMethod.GET, request, HypervisorSearchResources.class);

            return response.getBody();
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to the Map overload using the non-pagination parameters; null options give false.
     */
    public static boolean isFromHLO (BaseQueryOptions queryOptions) {
	if (queryOptions != null) {
	    return isFromHLO (queryOptions.getNonPaginationParams());
	}
	else
	    return false;
    }

    /**
     * An id is returned only when exactly one policy has the hypervisor catalog service id. Zero
     * or several matches give empty.
     */
    public static Optional<String> getHypervisorInventoryPolicyId (EndeavourPolicyDAO policyDao) {
	EndeavourPolicySearchCriteria searchCriteria = new EndeavourPolicySearchCriteria();
	List<String> serviceIds = new ArrayList<String>();
	serviceIds.add("serviceprovider.catalog.hypervisor");
	searchCriteria.setServiceIds(serviceIds);

	List<EndeavourPolicyDTO> policyDtos = policyDao.search(searchCriteria);

	if (policyDtos != null && policyDtos.isEmpty() == false && policyDtos.size() == 1) {
	    return Optional.of(Long.toString(policyDtos.get(0).getId()));
	}
	return Optional.empty();
    }

    /**
     * With no resource groups, the resource's own path is returned as is, even if null. Otherwise
     * a null or empty path, or one whose type has no pattern, gives empty. For MS, DC, FLDR and
     * VOL, only the "tag" or "tagcategory" groups change the result: they replace the own path
     * with the catalog object's alternate paths, which may leave an empty set. VM is handled group
     * by group.
     */
    public static Optional<Set<String>> getResourceAuthorizationMetatadataPaths(HypervisorProviderCatalog hypervisorProviderCatalog, AssociableResource resource, Set<String> resourceGroups) {
	Set<String> metadataPaths = new HashSet<>();
	String metadataPath = resource.getMetadataPath();
	if (resourceGroups.isEmpty()) {
	    metadataPaths.add(metadataPath);
	    return Optional.of(metadataPaths);
	}
	if (metadataPath == null || metadataPath.isEmpty()) {
	    return Optional.empty();
	}

	// The DC, FLDR, VM and VOL cases call get() on this, so they need the all-digit MS id that
	// hypervisorMetadataPattern accepts. The MS case does not use it.
	Optional<String> hypervisorIdOpt = getHypervisorId(metadataPath);
	Optional<Map<String, String>> metadataInfoMapOpt = findMetadataType(metadataPath);
	if (metadataInfoMapOpt.isPresent()) {
	    Map<String, String> metadataInfoMap = metadataInfoMapOpt.get();
	    // findMetadataType returns a single-entry map, so its only key is the type code.
	    String metadataType = metadataInfoMap.keySet().stream().findFirst().get();
	    switch (metadataType) {
	    case "MS":
		//handles tag and tagcategory
		if (resourceGroups.contains("tag") == true || resourceGroups.contains("tagcategory") == true) {
		    HypervisorManagementServerDTO hypervisorManagementServerDTO = hypervisorProviderCatalog.getHypervisorManagementServer(metadataInfoMap.get("MS"), true);
		    Optional<Set<String>> altMsMetadataPathsOpt = getAlternateMetadataPaths(hypervisorManagementServerDTO);
		    if (altMsMetadataPathsOpt.isPresent() && altMsMetadataPathsOpt.get().isEmpty() == false) {
			metadataPaths.addAll(altMsMetadataPathsOpt.get());
		    }
		}
		else {
		    metadataPaths.add(resource.getMetadataPath());
		}
		break;
	    case "DC":
		//handles tag and tagcategory
		if (resourceGroups.contains("tag") == true || resourceGroups.contains("tagcategory") == true) {
		    // When alternate paths exist, they are returned directly. Otherwise the break leads to
		    // returning the still-empty set.
		    HypervisorVirtualDatacenterDTO hypervisorVirtualDatacenterDTO = hypervisorProviderCatalog.getDatacenter(hypervisorIdOpt.get(), metadataInfoMap.get("DC"), true);
		    Optional<Set<String>> altDcMetadataPathsOpt = getAlternateMetadataPaths(hypervisorVirtualDatacenterDTO);
		    if (altDcMetadataPathsOpt.isPresent() && altDcMetadataPathsOpt.get().isEmpty() == false) {
			return Optional.of(altDcMetadataPathsOpt.get());
		    }
		}
		else {
		    metadataPaths.add(resource.getMetadataPath());
		}
		break;
	    case "FLDR":
		if (resourceGroups.contains("tag") == true || resourceGroups.contains("tagcategory") == true) {
		    HypervisorFolderDTO hypervisorFolderDto = hypervisorProviderCatalog.getFolder(hypervisorIdOpt.get(), metadataInfoMap.get("FLDR"), true);
		    Optional<Set<String>> altFldrMetadataPathsOpt = getAlternateMetadataPaths(hypervisorFolderDto);
		    if (altFldrMetadataPathsOpt.isPresent() && altFldrMetadataPathsOpt.get().isEmpty() == false) {
			metadataPaths.addAll(altFldrMetadataPathsOpt.get());
		    }
		}
		else {
		    metadataPaths.add(resource.getMetadataPath());
		}
		break;
	    case "VM":
		//now check for each group type and fill the VM host metadata path into the result object
		HypervisorVirtualMachineDTO hypervisorVirtualMachineDTO = hypervisorProviderCatalog.getVirtualMachine(hypervisorIdOpt.get(), metadataInfoMap.get("VM"), true);
		if (resourceGroups.isEmpty() == false) {
		    // The paths of all groups are added together. For example, groups {host, vm} on
		    // "/MS:1/VM:7" give the VM's host path plus "/MS:1/VM:7". Group names that are not
		    // handled here add nothing.
		    for (String resourceGroup : resourceGroups) {
			switch(resourceGroup) {
			case "host":
			    metadataPaths.add(hypervisorVirtualMachineDTO.getMetadataPathVmHost());
			    break;
			case "vm":
			    metadataPaths.add(resource.getMetadataPath());
			    break;
			case "tag":
			case "tagcategory":
			    Optional<Set<String>> altVmMetadataPathsOpt = getAlternateMetadataPaths(hypervisorVirtualMachineDTO);
			    if (altVmMetadataPathsOpt.isPresent() && altVmMetadataPathsOpt.get().isEmpty() == false) {
				metadataPaths.addAll(altVmMetadataPathsOpt.get());
			    }
			    break;
			}
		    }
		}
		break;
	    case "VOL":
		if (resourceGroups.contains("tag") == true || resourceGroups.contains("tagcategory") == true) {
		    HypervisorVolumeDTO hypervisorVolumeDTO = hypervisorProviderCatalog.getVolume(hypervisorIdOpt.get(), metadataInfoMap.get("VOL"), true);
		    Optional<Set<String>> altVolMetadataPathsOpt = getAlternateMetadataPaths(hypervisorVolumeDTO);
		    if (altVolMetadataPathsOpt.isPresent() && altVolMetadataPathsOpt.get().isEmpty() == false) {
			metadataPaths.addAll(altVolMetadataPathsOpt.get());
		    }
		}
		else {
		    metadataPaths.add(resource.getMetadataPath());
		}
		break;
	    }
	    return Optional.of(metadataPaths);
	}
	return Optional.empty();
    }

    /**
     * Gathers the metadata path of each alternate path. A null object or no alternate paths gives
     * empty, never an empty set.
     */
    private static Optional<Set<String>> getAlternateMetadataPaths(HypervisorObjectDTO hypervisorObjectDTO) {
	if (hypervisorObjectDTO != null) {
	    Set<HypervisorObjectDTO.AlternatePath> altPaths = hypervisorObjectDTO.getAlternatePaths();
	    if (altPaths != null && altPaths.isEmpty() == false) {
		Set<String> metadataPaths = new HashSet<>();
		altPaths.stream().forEach(x -> metadataPaths.add(x.getMetadataPath()));
		return Optional.of(metadataPaths);
	    }
	}
	return Optional.empty();
    }

    public static boolean isVmMetadataType(String metadatapath) {
	// find() behaves like a full match here, because the pattern is anchored with ^ and $.
	Matcher vmresourceMatcher = vmMetadataPattern.matcher(metadatapath);
	return vmresourceMatcher.find();
    }

    /**
     * Returns a single-entry map from type code to id, so "/MS:3/DC:9" gives {"DC": "9"} and
     * "/MS:3" gives {"MS": "3"}. A null or empty path gives empty.
     */
    public static Optional<Map<String, String>> findMetadataType(String metadataPath) {
	if (metadataPath != null && metadataPath.isEmpty() == false) {
	    for (Entry<String, Pattern> entry : hypervisorMetadataPatternMap.entrySet()) {
		Matcher patternMatcher = entry.getValue().matcher(metadataPath);
		if (patternMatcher.matches()) {
		    Map<String, String> metadataInfoMap = new HashMap<>();
		    metadataInfoMap.put(entry.getKey(), patternMatcher.group("Id"));
		    return Optional.of(metadataInfoMap);
		}

	    }
	}
	return Optional.empty();
    }

    /**
     * "/MS:1/FLDR:2/VM:77" gives "77". A path whose last segment is not VM gives empty.
     */
    public static Optional<String> getVmId(String metadatapath) {
	Matcher vmMetadataMatcher = vmMetadataPattern.matcher(metadatapath);
	if (vmMetadataMatcher.matches()) {
	    return Optional.of(vmMetadataMatcher.group("Id"));
	}
	return Optional.empty();
    }

    public static Optional<String> getHypervisorId(String metadatapath) {
	Matcher hypervisorMetadataMatcher = hypervisorMetadataPattern.matcher(metadatapath);
	if (hypervisorMetadataMatcher.matches()) {
	    return Optional.of(hypervisorMetadataMatcher.group("Id"));
	}
	return Optional.empty();
    }

    /**
     * Splits on "/" and takes the first segment that starts with resourceType, then returns its
     * text after the first colon. For example, "/MS:1/DC:4" with "DC" gives "4". The match is by
     * prefix, so "TAG" would also match a "TAGCATEGORY:" segment if that came first.
     */
    public static Optional<String> getHypervisorResourceId(String metadatapath, String resourceType) {
	List<String> strList = Arrays.asList(metadatapath.split(FORWARD_SLASH));
	Optional<String> dcOpt = strList.stream().filter(x -> x.startsWith(resourceType)).findFirst();
	if (dcOpt.isPresent()) {
	    return Optional.of(dcOpt.get().split(COLON)[1]);
	}
	return Optional.empty();
    }

    /**
     * True as soon as any job of the hypervisor catalog service has status ACTIVE. No jobs, or
     * none active, gives false.
     */
    public static boolean isHypervisorInventoryRunning(EndeavourJobDAO endeavourJobDAO) {
	List<EndeavourJobDTO> jobs = endeavourJobDAO.getJobsByServiceId("serviceprovider.catalog.hypervisor");
	for (EndeavourJobDTO job : jobs) {
	    if (job.getStatus().equals("ACTIVE")) {
		return true;
	    }
	}
	return false;
    }

}
