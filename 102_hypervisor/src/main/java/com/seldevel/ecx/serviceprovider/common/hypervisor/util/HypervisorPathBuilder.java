package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathElement;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HypervisorPathBuilder {
	/*
	 * 
	 * Constructors
	 * 
	 */
	
	public HypervisorPathBuilder(Collection<? extends HypervisorObject> cache) {
		// A null cache gives an empty map. Objects that are not path objects are ignored. For
		// duplicate path keys the later object replaces the earlier one.
		if (cache == null) return;
		for (HypervisorObject obj : cache) {
			if (!(obj instanceof HypervisorPathObject)) continue;
			HypervisorPathObject pathObj = (HypervisorPathObject)obj;
			this.cache.put(pathObj.getPathKey(), pathObj);
		}
	}
	
	/*
	 * 
	 * Members
	 * 
	 */
	
	private final Map<String, HypervisorPathObject> cache = new HashMap<String, HypervisorPathObject>();
    
    /*
     * 
     * Operations
     * 
     */
	
	/**
     * Builds the path for the given one up to the very top
     */
	public List<HypervisorPathElement> buildPath(HypervisorPathObject obj) {
		//cache the given <obj> unless it is already cached
		String pathKey = obj.getPathKey();
		// An already cached instance with the same key is kept and is the one reused as a parent.
		if (!cache.containsKey(pathKey)) cache.put(pathKey, obj);
		
		//get the parent of <obj> reusing an existing one out of the cache; otherwise ask <obj> for
		//its parent. the path is created depth-first from the leaf going up to the root.
		//
		//the path is to be built deep-first going like:
		//
		//  o---o---o (nothing found under here yet)
		//   \
		//    -o -> recursively call the parent of this element to be serialized first before adding this one
		//      \
		//       -o---o (some objects are already cached under this parent, so put ourselves under there too)
		//
		String parentKey = obj.getParentPathKey();
		// The root ends the recursion and is always included, even when isInPath() is false. The
		// parent chain must reach a null parent key, or the recursion never ends.
		if (parentKey == null) {
			//unknown or at the root - finish the algorithm...
			List<HypervisorPathElement> list = new LinkedList<HypervisorPathElement>();
			list.add(new HypervisorPathElement(obj));
			return list;
		}
		
		HypervisorPathObject parent = cache.get(parentKey);
		if (parent == null) parent = obj.getPathParent();
		
		//append the parent serialization to the prefix of ourselves
		List<HypervisorPathElement> list = buildPath(parent);
		// Objects not in the path are left out but their ancestors are kept. For example, root R,
		// hidden folder F and VM V give [R, V], ordered root first.
		if (obj.isInPath()) list.add(new HypervisorPathElement(obj));
		return list;
	}
}
