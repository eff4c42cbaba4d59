/*
 * Catalogs the hypervisor's tag categories, then its tags, then each tag's associations with other
 * objects, one stage after the other. Each stage times its provider calls, converts the results to
 * DTOs with an RBAC path id, persists them in one batch and appends a CatalogingStats entry to the
 * inherited objStats list. It also sends a status update under its own object name. Tag DTOs are
 * kept by tag key so that the association stage links only the tags that converted. It then fills
 * the caller-supplied tagCache, which maps each associated object reference key to the tag DTOs
 * attached to it.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get / Catalog Tag Categories from hypervisor
 */
public class GetTagCategory extends GetHypervisorObjects {

	private static final Logger logger = LoggerFactory
			.getLogger(GetTagCategory.class);

	/**
	 * These three names key the status updates and the stats entries of the category, tag and
	 * tag-association stages.
	 */
	private static final String PROVIDER_OBJECT_NAME = "tagcategory";
	private static final String PROVIDER_OBJECT_TAG = "tag";
	private static final String PROVIDER_OBJECT_TAG_ASSOCIATION = "tag-association";

	/**
	 * The caller owns this map and passes it in; processTagAssociations adds entries to it and
	 * never removes any.
	 */
	private Map<String, Set<HypervisorTagDTO>> tagCache;

	/**
	 * These are message keys handed to LogUtil.jobLog, not literal log text.
	 */
	private String DTO_Conversion_Failure = "DTO_Conversion_Failure";
	private String DTO_Conversion_Failure_Verbose = "DTO_Conversion_Failure_Verbose";
	private String association_Query_Failure_Verbose = "Association_Query_Failure_Verbose";

	public GetTagCategory(HypervisorCatClient session,
			HypervisorCatalogProviderContext catProv,
			EnumMessageSource msg,
			CatalogStatusUpdater statusUpdater,
			Map<String, Set<HypervisorTagDTO>> tagCache,
			HypervisorResourceAssociationManager hypervisorAssociation) {
		super(session, catProv, msg, statusUpdater, hypervisorAssociation);
		this.tagCache = tagCache;
	}

	@Override
	public List<CatalogingStats> catalogProviderObject() {
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		long apistartTime = System.currentTimeMillis();
		// Capacity 3 matches the three entries appended: category here, tag in processAllTags,
		// tag-association in processTagAssociations. This assignment must come before
		// processAllTags runs, because that method and the association stage add to this list.
		objStats = new ArrayList<CatalogingStats>(3);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME,
				PROVIDER_OBJECT_NAME);
		Collection<HypervisorTagCategory> categories = provider
				.getTagCategories();
		// The keys reported by getObjectKeysOnServer for this run are the server's tag keys, not
		// category keys.
		List<String> tagkeysOnServer = provider.getListOfTagsKeys();
		objectkeysOnServer = tagkeysOnServer;
		
		// A null result becomes empty, so the run still persists an empty batch and reports a
		// count of 0.
		categories = categories == null ? Collections.emptyList()
				: categories;
		// apiTime covers both provider calls, the categories and the tag keys.
		long apiTime = System.currentTimeMillis() - apistartTime;
		long catTimeStart = System.currentTimeMillis();
		TaskContext taskContext = statusUpdater.getTaskContext();

		List<DTOProviderBase> dpb = new ArrayList<DTOProviderBase>();
		for (HypervisorTagCategory category : categories) {
			// On cancel the loop stops, but categories already converted stay in dpb and are still
			// persisted below, with the result marked PARTIAL.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				objStat.setObjectResult(XSBStatus.PARTIAL);
				break;
			}
			try {
				HypervisorTagCategoryDTO hypervisorCategoryDTO = HypervisorTagCategoryDTO.from(
						category, session.getHypervisor(), provider, session.getPathBuilder());
				hypervisorCategoryDTO.setRbacPathId(catProvider
                                .getRBACIdForPath(hypervisorCategoryDTO.getProviderNodeId(),
                                		hypervisorCategoryDTO.getPrimaryKey(), hypervisorCategoryDTO.getRbacPath()));
				dpb.add(hypervisorCategoryDTO);
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, DTO_Conversion_Failure, new Object[] {
						"category",  category.getName() });
				objStat.setObjectResult(XSBStatus.PARTIAL);
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);
            }
		}

		// The whole batch is persisted first, and the same list is then handed to
		// processDTOObjects.
		catProvider.persistProviderObjects(session.getCatProvId(),
				dpb.toArray(new DTOProviderBase[] {}));
		processDTOObjects(dpb);
		long catTime = System.currentTimeMillis() - catTimeStart;
		// The count is the number of converted DTOs: 10 categories with 2 conversion failures give
		// 8.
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

		// itemsCount is reused for the tag count returned by processAllTags, which has already
		// sent this same tag status once.
		itemsCount = 0;
		itemsCount += processAllTags();
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_TAG, status);
		statusUpdater.sendStatusUpdate();

		return objStats;
	}

	private int processAllTags() {
		// Maps tag key to its converted DTO, so the association stage can find the DTO for each
		// tag.
		Map<String, HypervisorTagDTO> pkToMetaPath = new HashMap<String, HypervisorTagDTO>();
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_TAG,
				PROVIDER_OBJECT_TAG);
		long apistartTime = System.currentTimeMillis();
		Collection<HypervisorTag> tags = provider.getTags();
		tags = tags == null ? Collections.emptyList() : tags;
		long apiTime = System.currentTimeMillis() - apistartTime;
		long catTimeStart = System.currentTimeMillis();
		TaskContext taskContext = statusUpdater.getTaskContext();

		List<DTOProviderBase> dpb = new ArrayList<DTOProviderBase>();
		for (HypervisorTag tag : tags) {
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				objStat.setObjectResult(XSBStatus.PARTIAL);
				break;
			}
			logger.debug("DEBUG:::SUP-413::: Tag conversion of " + tag.getName() + " begins");
			try {
				HypervisorTagDTO dto = HypervisorTagDTO.from(tag, session.getHypervisor(),
						provider, session.getPathBuilder());
				dto.setRbacPathId(catProvider.getRBACIdForPath(dto.getProviderNodeId(), dto.getPrimaryKey(), dto.getRbacPath()));
				// If two tags share a key, the later DTO replaces the earlier one in this map.
				pkToMetaPath.put(tag.getKey(), dto);
				dpb.add(dto);
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, DTO_Conversion_Failure_Verbose, new Object[] {
						"tag", tag.getName(), "category", tag.getCategoryName() });
				objStat.setObjectResult(XSBStatus.PARTIAL);
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);
            }
			logger.debug("DEBUG:::SUP-413::: Tag conversion of " + tag.getName() + " ends");
		}

		catProvider.persistProviderObjects(session.getCatProvId(),
				dpb.toArray(new DTOProviderBase[] {}));
		processDTOObjects(dpb);
		long catTime = System.currentTimeMillis() - catTimeStart;
		int itemsCount = dpb.size();
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] { PROVIDER_OBJECT_TAG,
						session.getCatProvId().getHostName(), itemsCount,
						apiTime, catTime }));
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_TAG, status);
		statusUpdater.sendStatusUpdate();
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);

		// Gets the full tag collection, including tags not reached after a cancel; those have no
		// DTO in the map and are skipped there.
		processTagAssociations(tags, pkToMetaPath);
		
		return itemsCount;
	}

	/**
	 * Links each converted tag to the object references it is attached to, collecting the results
	 * in tagCache. Returns the number of tags processed without error.
	 */
	private int processTagAssociations(Collection<HypervisorTag> tags,
			Map<String, HypervisorTagDTO> pkToDTO) {
		CatalogingStats objStat = new CatalogingStats(
				PROVIDER_OBJECT_TAG_ASSOCIATION, null);
		int itemsCount = 0;
		long apistartTime = System.currentTimeMillis();
		TaskContext taskContext = statusUpdater.getTaskContext();

		for (HypervisorTag tag : tags) {
			try {
				// Tags that failed conversion, or were never reached, have no DTO and are skipped
				// without counting.
				HypervisorTagDTO dto = pkToDTO.get(tag.getKey());
				if (dto == null) {
					continue;
				}
				Map<String, String> objectRefs = tag
						.getAssociatedObjectReferences();
				// Example: tag T1 attached to refs A and B, and tag T2 attached to A, leave A with
				// the set {T1, T2} and B with {T1}.
				for (Map.Entry<String, String> refEntry : objectRefs.entrySet()) {
					Set<HypervisorTagDTO> tagList = tagCache.get(refEntry
							.getKey()) != null ? tagCache.get(refEntry
							.getKey()) : new HashSet<HypervisorTagDTO>();
					tagList.add(dto);
					tagCache.put(refEntry.getKey(), tagList);
				}
				// This counts tags, not references: T1 above adds 1 even though it has two refs.
				itemsCount++;
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, association_Query_Failure_Verbose, new Object[] {
						"tag", tag.getName(), "category", tag.getCategoryName() });
				objStat.setObjectResult(XSBStatus.PARTIAL);
				taskContext.setProperty("TASK_STATUS_PARTIAL", true);
            }
		}
		// The timing covers the whole loop; persist time is logged as 0 because this stage
		// persists nothing.
		long apiTime = System.currentTimeMillis() - apistartTime;
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] { PROVIDER_OBJECT_TAG_ASSOCIATION,
						session.getCatProvId().getHostName(), itemsCount,
						apiTime, 0 }));
		objStat.addApiTime(apiTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
		statusUpdater.setStatus(PROVIDER_OBJECT_TAG_ASSOCIATION, status);
		statusUpdater.sendStatusUpdate();
		return itemsCount;
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

	@Override
	public List<String> getObjectKeysOnServer() {
		return objectkeysOnServer;
	}

	@Override
	public boolean supportGetObjectKeys() {	return true;	}

}
