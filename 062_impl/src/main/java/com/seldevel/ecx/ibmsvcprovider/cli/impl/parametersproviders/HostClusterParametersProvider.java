/*
 * Declares how host-cluster requests become command-line argument arrays. Each method takes a
 * cluster or object identifier, sometimes a host list or volume name, plus a request object, and
 * returns the ordered String[] tokens for one operation: create, delete, add members, remove
 * members, map a volume or unmap it. HostClusterParametersProviderImpl is the implementation
 * shown.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.parametersproviders;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterRmMember;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeMkMapParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeRmMapParam;

import java.util.List;

public interface HostClusterParametersProvider {

	public String[] provideHostClusterParams(IBMSVCHostClusterCreateParam param);

	public String[] provideDeleteHostClusterParams(String uniqueId, IBMSVCHostClusterDeleteParam param);

	/**
	 * The implementation joins hostIdList into one colon-separated token, so the list must hold at
	 * least one id.
	 */
	public String[] provideAddHostClusterMemberParams(String clusterId, List<String> hostIdList);

	public String[] provideRemoveHostClusterMemberParams(String clusterId, List<String> hostIdList,
			IBMSVCHostClusterRmMember param);

	public String[] provideMkVolumeHostClusterMapParams(String clusterId, String volumeName, IBMSVCHostClusterVolumeMkMapParam mkMapParam);

	public String[] provideRmVolumeHostClusterMapParams(String clusterId, String volumeName, IBMSVCHostClusterVolumeRmMapParam rmMapParam);

}
