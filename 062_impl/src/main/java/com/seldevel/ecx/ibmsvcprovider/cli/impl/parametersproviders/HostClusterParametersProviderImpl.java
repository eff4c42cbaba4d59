/*
 * Builds argument arrays for host-cluster CLI operations by appending flags and values to an
 * ArrayList in a fixed order and converting it to String[]. Each method reads optional fields from
 * its request object and adds a flag only when the value is non-null, and true for Booleans. The
 * positional identifier is placed last. Host lists are joined with colons into a single token. The
 * class has no fields, so calls do not affect one another.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.parametersproviders;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterRmMember;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeMkMapParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeRmMapParam;

import java.util.ArrayList;
import java.util.List;

public class HostClusterParametersProviderImpl implements HostClusterParametersProvider {

	@Override
	public String[] provideHostClusterParams(IBMSVCHostClusterCreateParam param) {
		List<String> params = new ArrayList<>();

		// param must be non-null because there is no null check here. Each present value is
		// wrapped in literal double quotes, and a null field adds neither flag nor value, so a
		// param with every field null yields an empty array.
		if (param.getName() != null) {
			params.add("-name");
			params.add("\"" + param.getName() + "\"");
		}

		if (param.getSeedfromhost() != null) {
			params.add("-seedfromhost");
			params.add("\"" + param.getSeedfromhost() + "\"");
		}

		if (param.getIgnoreseedvolume() != null) {
			params.add("-ignoreseedvolume");
			params.add("\"" + param.getIgnoreseedvolume() + "\"");
		}

		return params.toArray(new String[params.size()]);
	}

	@Override
	public String[] provideDeleteHostClusterParams(String uniqueId, IBMSVCHostClusterDeleteParam param) {
		List<String> params = new ArrayList<>();

		// A null param is allowed and yields only the quoted id; for example, uniqueId 5 gives the
		// single token "5" including the quote characters.
		if (param != null) {

			// -force is only ever emitted together with -removeallhosts; a true force without
			// removeallhosts is dropped.
			if (param.getRemoveallhosts() != null && param.getRemoveallhosts()) {
				params.add("-removeallhosts");
				if (param.getForce() != null && param.getForce()) {
					params.add("-force");
				}
			}

			// At most one mapping flag is emitted: when both keep and remove are true, only
			// -keepmappings is added.
			if (param.getKeepmapings() != null && param.getKeepmapings()) {
				params.add("-keepmappings");
			} else if (param.getRemovemappings() != null && param.getRemovemappings()) {
				params.add("-removemappings");
			}
		}
		// The id is appended after every flag, so it is always the last token even when param is
		// null.
		params.add("\"" + uniqueId + "\"");

		return params.toArray(new String[params.size()]);

	}

	@Override
	public String[] provideAddHostClusterMemberParams(String clusterId, List<String> hostIdList) {

		List<String> params = new ArrayList<>();

		params.add("-host ");

		StringBuilder membersId = new StringBuilder();

		// Appends a colon after every id and then removes the final one; for example, [1, 4]
		// becomes 1:4. An empty list leaves the builder empty, and deleteCharAt(-1) then throws
		// StringIndexOutOfBoundsException.
		for (String hostId : hostIdList) {
			membersId.append(hostId + ":");
		}
		membersId.deleteCharAt(membersId.length() - 1);

		params.add(String.valueOf(membersId));

		// The cluster id follows the member token as the final positional argument.
		params.add(clusterId);

		return params.toArray(new String[params.size()]);
	}

	@Override
	public String[] provideRemoveHostClusterMemberParams(String clusterId, List<String> hostIdList,
			IBMSVCHostClusterRmMember param) {

		List<String> params = new ArrayList<>();

		params.add("-host ");

		StringBuilder membersId = new StringBuilder();

		for (String hostId : hostIdList) {
			membersId.append(hostId + ":");
		}
		// This has the same join and the same empty-list behaviour as the add-member method.
		membersId.deleteCharAt(membersId.length() - 1);

		params.add(String.valueOf(membersId));

		// param must be non-null here. -force and the mapping flag come after the member token,
		// and -keepmappings wins when both mapping options are true.
		if (param.getForce() != null && param.getForce()) {
			params.add("-force");
		}

		if (param.getKeepmappings() != null && param.getKeepmappings()) {
			params.add("-keepmappings");
		} else if (param.getRemovemappings() != null && param.getRemovemappings()) {
			params.add("-removemappings");
		}

		params.add(clusterId);

		return params.toArray(new String[params.size()]);
	}

	@Override
	public String[] provideMkVolumeHostClusterMapParams(String clusterId, String volumeName,
			IBMSVCHostClusterVolumeMkMapParam mkMapParam) {

		List<String> params = new ArrayList<>();

		// Unlike create and delete, each flag and its value are added as one combined token, for
		// example "-scsi 3".
		String scsi = mkMapParam.getScsi();
		if (scsi != null) {
			params.add("-scsi " + scsi);
		}

		if (mkMapParam.getForce() != null && mkMapParam.getForce()) {
			params.add("-force ");
		}

		// The host cluster token comes from mkMapParam, not from the clusterId argument.
		String hostCluster = mkMapParam.getHostCluster();
		if (hostCluster != null) {
			params.add("-hostcluster " + hostCluster);
		}

		// The volume name is appended last as the positional target.
		params.add(volumeName);

		return params.toArray(new String[params.size()]);
	}

	@Override
	public String[] provideRmVolumeHostClusterMapParams(String clusterId, String volumeName,
			IBMSVCHostClusterVolumeRmMapParam rmMapParam) {

		List<String> params = new ArrayList<>();

		// The cluster flag is always emitted first, in the same token as the clusterId value.
		params.add("-hostcluster " + clusterId);

		if (rmMapParam != null) {

			// -makeprivate and the colon-joined hosts form a single token; for example, hosts [2,
			// 3] give "-makeprivate 2:3". An empty non-null list leaves "-makeprivate " and
			// deleteCharAt removes its trailing space, producing "-makeprivate" alone.
			List<String> hostList = rmMapParam.getMakeprivate();

			if (hostList != null) {

				StringBuilder volumesId = new StringBuilder();

				volumesId.append("-makeprivate ");

				for (String hostId : hostList) {
					volumesId.append(hostId).append(":");
				}
				volumesId.deleteCharAt(volumesId.length() - 1);

				params.add(String.valueOf(volumesId));

			}
		}

		// The volume name is appended last.
		params.add(volumeName);

		return params.toArray(new String[params.size()]);
	}
}
