/*
 * Placement helpers for spreading VM backups across vsnap storage servers. The selection methods
 * mutate caller-owned maps of remaining vsnap size and active VM count, plus a set of recently
 * used vsnaps, so calling them once per VM in sequence spreads the load. For each VM, the
 * candidates are vsnaps with more room than the VM, the first one not used recently wins, and that
 * vsnap's size shrinks. getStorageSize and getStorageVmCount query the local REST API for free
 * space and protected-VM counts per storage id. The two calculate methods score a vsnap for ratio
 * balancing.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class LoadBalanceUtil {

	private static final Logger logger=LoggerFactory.getLogger(LoadBalanceUtil.class); 
	 
	//BaseURL of ECX server-Application
	private static final String STORAGE_URL = "http://localhost:8082/api/storage" ;
	private static final String HYPERVISORVM_AGGREGATE_URL= "http://localhost:8082/api/endeavour/catalog/recovery/hypervisorvm";
	
	//SPECIFICATION constants 
	
	private static final String STORAGES="storages";
	private static final String CAPACITY="capacity";
	private static final String TOTAL="total";
	private static final String FREE="free";
	private static final String STORAGEID="id";
	public static final String USER_SESSION_ID="userSessionId";
	public static final String LOAD_BALANCE_SELECTOR="loadBalanceSelector";
	
	
	/**
	 * @param vmSizeMap
	 * @param vsnapSizeMap
	 * @param VsnapActiveVmcountMap
	 */
	public static void loadBalanceVmsLRUVsnapSizes(Map<String, Integer> vmSizeMap, Map<String,Integer> vsnapSizeMap, Map<String,Integer> VsnapActiveVmcountMap, Set<String> usedVsnapSet){
		
		// Places VMs one at a time in the map's iteration order. Each placement lowers a vsnap's
		// size and grows usedVsnapSet, so later VMs see the effect of earlier ones.
		vmSizeMap.entrySet().forEach(
			k -> loadBalanceVMonLRUVsnapSize(k.getKey(),k.getValue(),vsnapSizeMap,VsnapActiveVmcountMap, usedVsnapSet)
			);
	}

	
	/**
	 * @param vmName
	 * @param vmSize
	 * @param vsnapSizeMap
	 * @param VsnapActiveVmcountMap
	 */
	public static void loadBalanceVMonLRUVsnapSize(String vmName,Integer vmSize,Map<String,Integer> vsnapSizeMap, Map<String,Integer> VsnapActiveVmcountMap, Set<String> usedVsnapSet){
		
		String selectedVsnap = null;
		Integer requiredSize = vmSize;
		// Candidates come sorted largest-first, so with an empty usedVsnapSet the biggest vsnap is
		// picked.
		List<String> candidateVsnap = getMaxSizeVsnap(vsnapSizeMap,requiredSize);
		
		// A VM that fits nowhere is only logged, and no map or set changes.
		if(candidateVsnap ==null || candidateVsnap.isEmpty()){
			logger.info(vmName + " => No Eligible Vsnap found from unused candiates "+ requiredSize +" skipping VM");
			return;
		}
		
		selectedVsnap = getLRUSelectedCandidate(candidateVsnap,usedVsnapSet);
		
		// Every candidate was used recently, so the round restarts with the largest candidate. For
		// example, candidates [c, a] with used {c, a} clear the set and pick c; with used {c}, a
		// is picked instead.
		if(selectedVsnap==null) {
			
			usedVsnapSet.clear(); // All one are used so start it again. no need to create a copy of usedVsnapSet to candidte sets. because in case of
			                      // no candaite are found we are skipping vm and in next iterations no new candaite can be added.
			selectedVsnap = candidateVsnap.get(0);
		}
		
		// Subtracting now makes the next VM see less room here. Marking the vsnap used afterwards
		// makes the next VM prefer another one.
		updateVsnapSize(selectedVsnap,vsnapSizeMap,requiredSize);
	
		usedVsnapSet.add(selectedVsnap);
		
		logger.info(vmName + " size needed GB:: "+ requiredSize +"  ::: vsnap selected "+ selectedVsnap +"  :::: size left GB "+ vsnapSizeMap.get(selectedVsnap));

		return;
	}
	
	/**
	 * @param selectedVsnap
	 * @param vsnapSizeMap
	 * @param vmSize
	 */
	public static void updateVsnapSize(String selectedVsnap,Map<String,Integer> vsnapSizeMap,Integer vmSize) {

	 // The selectors only pass a vsnap whose size exceeds vmSize, so the stored value stays
	 // positive: 100 minus 30 stores 70.
	 Integer newSize = vsnapSizeMap.get(selectedVsnap) - vmSize;
	 vsnapSizeMap.put(selectedVsnap, newSize);
	}
	
	/**
	 * @param candidateVsnap
	 * @param usedVsnaps
	 * @return vsnap which is not used
	 */
	public static String getLRUSelectedCandidate(List<String> candidateVsnap, Set<String> usedVsnaps) {
		
		// Returns the first candidate absent from usedVsnaps, keeping the caller's largest-first
		// order. Null means every candidate is in the set.
		return candidateVsnap.stream().filter(k-> !usedVsnaps.contains(k)).findFirst().orElse(null);
	}

	/**
	 * @param vsnapSizeMap
	 * @param requiredSize
	 * @return list of vsnaps sorted in decending order of its size 
	 */
	public static List<String> getMaxSizeVsnap(Map<String,Integer> vsnapSizeMap,Integer requiredSize){
		
		try {
		// Keeps vsnaps with strictly more room than requiredSize, ignoring null sizes, and orders
		// their keys by size descending. For example, {a=100, b=50, c=200} with requiredSize 80
		// gives [c, a]. With requiredSize 100, a is dropped as well, since equal room is not
		// enough.
		return vsnapSizeMap.entrySet().stream()
				.filter(k -> k.getValue()!=null)
				.filter(k -> k.getValue() > requiredSize )
				.sorted(Collections.reverseOrder(Map.Entry.comparingByValue()))
				.map(k -> k.getKey())
				.collect(Collectors.toList());
		}catch(NoSuchElementException | IllegalArgumentException ex) {
			// Callers treat null the same as an empty list and skip the VM.
			return null;
		}
	}

	
	/**
	 * @param vmName
	 * @param vmSize
	 * @param vsnapSizeMap
	 * @param VsnapActiveVmcountMap
	 */
	public static void loadBalanceVMonVsnapVmCounts(String vmName,Integer vmSize,Map<String,Integer> vsnapSizeMap, Map<String,Integer> VsnapActiveVmcountMap, Set<String> usedVsnapSet){
		
		Integer requiredSize = vmSize;
		List<String> candidateVsnap = getMaxSizeVsnap(vsnapSizeMap,requiredSize);
		
		if(candidateVsnap ==null || candidateVsnap.isEmpty()){
			logger.info(vmName + " => No Eligible Vsnap found from unused candiates "+ requiredSize +" skipping VM");
			return;
		}
		String selectedVsnap = null;
		
		selectedVsnap = getLRUSelectedCandidate(candidateVsnap,usedVsnapSet);
		
		if(selectedVsnap==null) {
			
			usedVsnapSet.clear()  ; // All one are used so start it again. no need to create a copy of usedVsnapSet to candidte sets. because in case of
			                        // no candaite are found we are skipping vm and in next iterations no new vaidate can be added.
			selectedVsnap = candidateVsnap.get(0);
		}
		
		// The VM-count rule overrides the round-robin pick. Among candidates that have a count
		// entry, the one with the fewest active VMs wins, and only that choice bumps its count:
		// counts {c=3, a=1} select a and store a=2. With a null map or no counted candidate, the
		// round-robin choice stays and no count changes.
		String leastCountVsnap = VsnapActiveVmcountMap == null ? null : candidateVsnap.stream()
				.filter(k -> VsnapActiveVmcountMap.get(k) != null)
				.min(Comparator.comparing(VsnapActiveVmcountMap::get)).orElse(null);
		if(leastCountVsnap != null) {
			selectedVsnap = leastCountVsnap;
			VsnapActiveVmcountMap.merge(selectedVsnap, 1, Integer::sum);
		}
		
		// The size and used-set updates apply to whichever vsnap won, so both rules share the same
		// state across calls.
		updateVsnapSize(selectedVsnap,vsnapSizeMap,requiredSize);
	
		usedVsnapSet.add(selectedVsnap);
		
		
		logger.info(vmName + " size needed GB:: "+ requiredSize +"  ::: vsnap selected "+ selectedVsnap +"  :::: size left GB "+ vsnapSizeMap.get(selectedVsnap));

		return;
	}
	

	/**
	 * @param candidateVsnap
	 * @param VsnapActiveVmcountMap
	 * @return Least VMCount Vsnap
	 */
	public static String leastVmCountVsnap(Set<String> candidateVsnap,Map<String,Integer> VsnapActiveVmcountMap){
		
		// Counts outside candidateVsnap are dropped and the rest are ordered by ascending count:
		// counts {x=4, y=2, z=0} with candidates {x, y} give y. If no candidate has a count, the
		// list is empty and get(0) throws IndexOutOfBoundsException.
		List<String> leastCountVsnap =
		VsnapActiveVmcountMap.entrySet()
		.stream()
		.filter(k -> candidateVsnap.contains(k.getKey()))
		.sorted(Map.Entry.comparingByValue())
		.map(k -> k.getKey())
		.collect(Collectors.toList());
			
		return leastCountVsnap.get(0);
	}

    /**
     * Maps each vsnap listed by the storage endpoint to its free capacity, sending the session's
     * headers. Being static synchronized, it shares the class lock with getStorageVmCount, so the
     * two never run at once. A failure is logged and returns the entries added so far, which for a
     * failed request is none.
     */
    public static synchronized Map<String,Long> getStorageSize(TaskContext taskContext,SessionIdentifier userSessionId) {
      
      RestTemplate  restTemplate = new RestTemplate();
      List<Map<String,Object>> storages = null;
      Map<String,Object> response = null;
      Map<String,Long> storageSizeMap = new HashMap();
      
      try {
          
          HttpEntity<Object> request  = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
          String  jobSessionsURL = STORAGE_URL+"?value=vsnap";
          logger.info("Get available Storage  :::"+ jobSessionsURL);
          response = restTemplate.exchange(
              new URI(jobSessionsURL) , HttpMethod.GET, request, Map.class).getBody();
          
          storages =(List<Map<String,Object>>) response.get(STORAGES);
          
          // No listed storages gives an empty map, the same result as a failed request.
          if (storages == null || storages.isEmpty()) {
              return storageSizeMap;
          }
          storages.forEach(s -> {
              String id = getStorageIdFromStorageSpec(s);
              Long  free = getFreeSpaceFromStorageSpec(s);
              // Storages without a string id are skipped, while one lacking capacity is still kept
              // with 0 free.
              if (id !=null)
                  storageSizeMap.put(id, free);
            });
      }catch(Exception e) {
          logger.info("LoadBalance:  Unable to get the storages size info.");
      }
      return storageSizeMap;
  }

  /**
   * Counts protected VMs per storage id. It POSTs an aggregate request that groups VMs by their
   * snapshot storage ids and counts each group. The filter keeps only VMs with protection info,
   * storage snapshots and a session id above 0, and it is URL-encoded before going into the query
   * string.
   */
  public static synchronized Map<String,Long> getStorageVmCount(SessionIdentifier UserSessionId) {

    RestTemplate  restTemplate = new RestTemplate();
    ObjectMapper mapper = new ObjectMapper();

    Map<String,Long> storageVmCount = new HashMap();
    List<FilterWithOp> filterWithOps = new ArrayList();

    filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
    filterWithOps.add(new FilterWithOp("protectionInfo.storageSnapshots", "EXISTS", null));
    filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));

    String filter = FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0]));
    filter = StringUtils.encodeURL(filter);
    String embed = "&embed=(children(properties))";
    String body ="{\"op\":[{\"operation\":\"count\",\"fieldname\":\"protectionInfo.storageSnapshots.storageId\",\"outputname\":\"count\"}],\"group\":[\"protectionInfo.storageSnapshots.storageId\"]}";

    String path = "?action=aggregate&filter=" + filter + embed;
    JsonNode jBody = null;
    try {
      jBody = mapper.readTree(body);
    } catch (JsonProcessingException e) {
    } catch (IOException e) {
    }


    try {

      HttpEntity<Object> request  = HttpUtil.getHttpRequestWithHeaders(body,UserSessionId.getID());
      String HypervisorVmAggregateURL= HYPERVISORVM_AGGREGATE_URL+path;

      Map<String,Object> response  = restTemplate.exchange(
          new URI(HypervisorVmAggregateURL) , HttpMethod.POST, request, Map.class).getBody();

      ArrayNode array = null;

      // Result rows have the _id and count shape that AggregateResult models.
      JsonNode resultss =mapper.convertValue(response.get("results"), JsonNode.class);
      if(resultss.isArray()) { 
        array = ((ArrayNode) resultss);
      }
      // If results is missing or not an array, array stays null and the outer handler logs the
      // failure, leaving the map empty.
      Iterator<JsonNode> aggRes = array.iterator();     
      aggRes.forEachRemaining( r -> {
        try {
          // The group key is an array of storage ids, and only its first entry is counted, so rows
          // sharing that first id add up: [s1] with 3 and [s1, s2] with 2 give s1=5. A row missing
          // any part of the path throws and is logged and skipped, while the other rows are still
          // counted.
          JsonNode storageidJ =r.get("_id").get("protectionInfo").get("storageSnapshots").get("storageId").get(0);
          if(storageidJ!= null) {
            Long count = r.get("count").asLong();
            Long oldCount = storageVmCount.get(storageidJ.asText());
            if(oldCount !=null)
              storageVmCount.put(storageidJ.asText(), oldCount+count);
            else
              storageVmCount.put(storageidJ.asText(), count);
          }
        } catch(Exception e1) {
          logger.info("error :"+e1);
        }
      });

    }catch(Exception e) {
      logger.info("error :"+e);
    }

    return storageVmCount;
  }

  private static Long getFreeSpaceFromStorageSpec(Map<String, Object> storage) {
      try {
          Map<String, Object> capacity = (Map<String, Object>) storage.get(CAPACITY);
          // Missing capacity, or a free value that is not a number, gives 0.
          Long free = capacity != null ? ((Number)capacity.get(FREE)).longValue() : 0l;
          return free;
      } catch(Exception e) {
          return 0l;
      }
  }

  private static String getStorageIdFromStorageSpec(Map<String, Object> storage) {
      try {
          // A non-string id fails the cast and yields null, which getStorageSize then skips.
          String id = (String)storage.get(STORAGEID);
          return id;
      } catch(Exception e) {
          return null;
      }
  }
  
  public static Float calculateRatioLoadBalance(Long vmCountOnVsnap, Float wtByCount, Float remainingSpaceRatioForVsnap, Float wtBySize) {
      
      // Adds the weighted inverse VM count to the weighted space share, so fewer VMs and more room
      // both raise the score. For example, 4 VMs, wtByCount 0.5, space ratio 0.25 and wtBySize 0.5
      // give 0.125 + 0.125 = 0.25. A count of 0 divides in float, which gives infinity for a
      // positive weight.
      Float val= 1.0f*wtByCount/vmCountOnVsnap + remainingSpaceRatioForVsnap*wtBySize;
      return val;
  }

  
  public static Float calculateRemainingSpaceRatioForVsnap(Long remainingSpaceForVsnap, Long totalRemainingSpace) {
      
      // A vsnap with no room scores 0 even when the total is also 0; otherwise a zero total gives
      // Float.MAX_VALUE. For example, 250 remaining out of 1000 gives 0.25.
      if(remainingSpaceForVsnap==0)
          return 0f;
      if(totalRemainingSpace==0)
          return Float.MAX_VALUE;
      
      Float val= remainingSpaceForVsnap.floatValue()/totalRemainingSpace.floatValue();
      return val;
  }
  
}
