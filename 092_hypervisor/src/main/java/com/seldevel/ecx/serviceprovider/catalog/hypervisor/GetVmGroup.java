/*
 * Catalogs the hypervisor's virtual machine groups in one pass. It sends an in-progress status,
 * then fetches the groups from the provider and times that call. Each group is converted to a DTO
 * carrying an RBAC path id; a group that fails is logged and skipped, and the result is marked
 * partial. The batch is persisted, passed to processDTOObjects, and reported both in a single
 * CatalogingStats entry and in a final status update.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catalogs VmGroups from hypervisor Retrieves the VmGroups from hypervisor &
 * inserts into the catalog using catalog provider
 */
public class GetVmGroup extends GetHypervisorObjects {
	
	private static final Logger logger = LoggerFactory.getLogger(GetVmGroup.class);
	private static final String PROVIDER_OBJECT_NAME = "vmgroup";

	/**
	 * This is a message key for LogUtil.jobLog, not literal log text.
	 */
	private String DTO_Conversion_Failure = "DTO_Conversion_Failure";

	public GetVmGroup(HypervisorCatClient session,
                HypervisorCatalogProviderContext catProv,
                EnumMessageSource msg,
                CatalogStatusUpdater statusUpdater,
                HypervisorResourceAssociationManager hypervisorAssociation) {
		super(session, catProv, msg, statusUpdater, hypervisorAssociation);
	}

	@Override
	public List<CatalogingStats> catalogProviderObject() {
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		// A local list with capacity 1 for the single stats entry, so the objStats field inherited
		// from GetHypervisorObjects is left as it is.
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME,
				PROVIDER_OBJECT_NAME);
		long apistartTime = System.currentTimeMillis();
		Collection<HypervisorVirtualMachineGroup> vmGroups = provider
				.getVirtualMachineGroups();
		// A null result is treated as empty: nothing is converted, an empty batch is persisted and
		// the count is 0.
		vmGroups = vmGroups == null ? Collections.emptyList() : vmGroups;
		long apiTime = System.currentTimeMillis() - apistartTime;
		long catTimeStart = System.currentTimeMillis();

		List<DTOProviderBase> dpb = new ArrayList<DTOProviderBase>();
		for (HypervisorVirtualMachineGroup vmGroup : vmGroups) {
			// Cancellation is checked before each group. Groups converted before it stay in dpb
			// and are still persisted, with the stats marked PARTIAL.
			if (JobAndTaskContextUtils.isJobCancelRequested(statusUpdater.getTaskContext())) {
				objStat.setObjectResult(XSBStatus.PARTIAL);
				break;
			}
			try {
				HypervisorVirtualMachineGroupDTO hypervisorVirtualMachineGroupDTO = HypervisorVirtualMachineGroupDTO
					.from(vmGroup, session.getHypervisor(), provider, session.getPathBuilder());
				// The RBAC path id comes from the DTO's provider node id, primary key and RBAC
				// path, so it must be set after the conversion above.
				hypervisorVirtualMachineGroupDTO.setRbacPathId(this.catProvider.getRBACIdForPath(hypervisorVirtualMachineGroupDTO.getProviderNodeId(), hypervisorVirtualMachineGroupDTO.getPrimaryKey(), hypervisorVirtualMachineGroupDTO.getRbacPath()));
				dpb.add(hypervisorVirtualMachineGroupDTO);
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, DTO_Conversion_Failure, new Object[] {
						"vmGroup", vmGroup.getName() });
				objStat.setObjectResult(XSBStatus.PARTIAL);
				statusUpdater.getTaskContext().setProperty("TASK_STATUS_PARTIAL", true);
			}
		}

		// All converted groups are persisted in one call before processDTOObjects sees the same
		// list.
		this.catProvider.persistProviderObjects(session.getCatProvId(),
				dpb.toArray(new DTOProviderBase[] {}));
		processDTOObjects(dpb);
		long catTime = System.currentTimeMillis() - catTimeStart;
		// The count is the number of converted DTOs: 5 groups with 1 failure report 4.
		int itemsCount = dpb.size();
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] { PROVIDER_OBJECT_NAME,
						session.getCatProvId().getHostName(), itemsCount,
						apiTime, catTime }));
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		return objStats;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

}
