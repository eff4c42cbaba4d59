/*
 * Catalogs hypervisor volumes. It fetches every volume from the provider and converts each one
 * into a volume DTO carrying tag properties, an RBAC path id and tag-derived alternate paths. DTOs
 * are merged by primary key, so a volume reported once per attached host becomes a single DTO
 * holding all its mounted host keys. The merged set is persisted and passed to processDTOObjects,
 * with status updates sent before and after. A failed conversion or a cancelled job marks the
 * result PARTIAL, but the volumes converted so far are still saved.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorRbacPath;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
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
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetVolume extends GetHypervisorObjects {
	private final static Logger logger = LoggerFactory.getLogger(GetVolume.class);
	private final static String PROVIDER_OBJECT_NAME = "volume";
	/**
	 * Maps an object's native key to its tags. It is read for each volume to set tag properties,
	 * build alternate paths and record indirect relations.
	 */
	private Map<String, Set<HypervisorTagDTO>> tagCache;
	/**
	 * Receives, for each converted volume, the set of metadata paths of its tags as indirect
	 * relations.
	 */
	private RelatedObjectsCache indirectObjectsCache;
	
	/**
	 * Message key for the job-log warning written when a volume cannot be converted.
	 */
	private String DTO_Conversion_Failure = "DTO_Conversion_Failure";


	public GetVolume(HypervisorCatClient session, HypervisorCatalogProviderContext catProv, EnumMessageSource msg,
			CatalogStatusUpdater statusUpdater, Map<String, Set<HypervisorTagDTO>> tagCache,
			RelatedObjectsCache indirectObjectsCache,
			HypervisorResourceAssociationManager hypervisorAssociation) {
		super(session, catProv, msg, statusUpdater,hypervisorAssociation);
		this.tagCache = tagCache;
		this.indirectObjectsCache = indirectObjectsCache;
	}

	/**
	 * Returns a one-entry stats list. Its count is the number of distinct primary keys, not the
	 * number of volumes the provider returned.
	 */
	@Override
	public List<CatalogingStats> catalogProviderObject() {
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		// The inherited objStats is replaced on each call, so it holds only this run's single
		// entry.
		objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME, PROVIDER_OBJECT_NAME);
		long apistartTime = System.currentTimeMillis();
		Collection<HypervisorVolume> vols = provider.getVolumes();
		// A null result is treated as empty. Nothing is then persisted, because
		// persistProviderObjects returns early on an empty array, but the completed status is
		// still sent with a count of 0.
		vols = vols == null ? Collections.<HypervisorVolume>emptyList() : vols;
		// apiTime covers only the getVolumes call. Conversion, persisting and processDTOObjects
		// fall under catTime.
		long apiTime =  System.currentTimeMillis() - apistartTime;
		long catTimeStart =  System.currentTimeMillis();
		// Keyed by primary key so that repeated reports of one shared volume collapse into one
		// DTO. Persist order follows HashMap iteration, not provider order.
		Map<String,DTOProviderBase> dpb = new HashMap<String,DTOProviderBase>();
		for (HypervisorVolume vol : vols) {
			// Cancellation is checked before each volume. On cancel the loop breaks, but
			// everything already in dpb is still persisted below.
			if (!JobAndTaskContextUtils.isJobCancelRequested(statusUpdater.getTaskContext())) {
				HypervisorVolumeDTO hypervisorVolumeDTO = null;
				try {
					hypervisorVolumeDTO = HypervisorVolumeDTO.from(vol, session.getHypervisor(), provider, session.getPathBuilder());
					HypervisorCatalogUtil.setTagProperties(hypervisorVolumeDTO, tagCache);
					hypervisorVolumeDTO.setRbacPathId(catProvider.getRBACIdForPath(hypervisorVolumeDTO.getProviderNodeId(),
							hypervisorVolumeDTO.getPrimaryKey(),hypervisorVolumeDTO.getRbacPath()));
					setVolumeTagPaths(hypervisorVolumeDTO, tagCache);
					/*
					 * A volume can be attached to multiple hosts and we want to cache info about all of them.
					 */
					if(dpb.containsKey(hypervisorVolumeDTO.getPrimaryKey())) {
						logger.info("Appending attached hosts for shared volume "+hypervisorVolumeDTO.getPrimaryKey());
						HypervisorVolumeDTO existingDto = (HypervisorVolumeDTO) dpb.get(hypervisorVolumeDTO.getPrimaryKey());
						Collection<String> mountedHostKeys = existingDto.getMountedHostKeys();
						mountedHostKeys.addAll(hypervisorVolumeDTO.getMountedHostKeys());
						existingDto.setMountedHostKeys(mountedHostKeys);
						dpb.put(hypervisorVolumeDTO.getPrimaryKey(), existingDto);
					} else {
						dpb.put(hypervisorVolumeDTO.getPrimaryKey(),hypervisorVolumeDTO);
					}
					// Runs for every successful conversion, duplicates included. A volume with no
					// tag entry records an empty path set.
					indirectObjectsCache.saveIndirectRelation(hypervisorVolumeDTO, tagCache.getOrDefault(vol.getNativeKey(), Collections.emptySet()).stream()
							.map(p -> p.getMetadataPath())
							.collect(Collectors.toSet()));
				} catch (Exception e) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, DTO_Conversion_Failure, new Object[] {"vol", vol.getName()});
					objStat.setObjectResult(XSBStatus.PARTIAL);
					statusUpdater.getTaskContext().setProperty("TASK_STATUS_PARTIAL", true);
				}
			} else {
				objStat.setObjectResult(XSBStatus.PARTIAL);
				break;
			}
		}
		// Persisting stamps each DTO with job, session and provider identity before the objects
		// are created.
		catProvider.persistProviderObjects(session.getCatProvId(), dpb.values().toArray(new DTOProviderBase[]{}));
		processDTOObjects(new ArrayList<DTOProviderBase>(dpb.values()));
		long catTime =  System.currentTimeMillis() - catTimeStart;
		int itemsCount = dpb.size();
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS,
				new Object[] {PROVIDER_OBJECT_NAME, session.getCatProvId().getHostName(), itemsCount, apiTime, catTime}));
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);		
		objStat.addObjectCount(itemsCount);		
		objStats.add(objStat);
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] {itemsCount});
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();
		return objStats;
	}

	/**
	 * Adds one alternate path per tag of the volume, appending to any existing alternate paths.
	 * With a tag metadata path "/a/t1" and primary key "v1", the metadata path is "/a/t1/VOL:v1".
	 * Its RBAC form is then registered for an id, which is null when the path lacks
	 * "/hypervisor:". A volume with no tags is left unchanged.
	 */
	private void setVolumeTagPaths(HypervisorVolumeDTO hypervisorVolumeDTO, Map<String, Set<HypervisorTagDTO>> tagCache) {
		Set<HypervisorTagDTO> tagDTOs =  tagCache.get(hypervisorVolumeDTO.getNativeKey());
		if(tagDTOs == null || tagDTOs.isEmpty()) {
			return;
		}
		Set<HypervisorObjectDTO.AlternatePath> alternatePaths = hypervisorVolumeDTO.getAlternatePaths();
		// A volume without alternate paths gets a new set, so setAlternatePaths below always
		// receives a non-null set.
		if(alternatePaths == null) {
			alternatePaths = new HashSet<HypervisorObjectDTO.AlternatePath>();
		}
		for (HypervisorTagDTO tagDto : tagDTOs) {
			String metadataPath = tagDto.getMetadataPath() + "/" + "VOL" + ":" + hypervisorVolumeDTO.getPrimaryKey();
			String rbacPath = HypervisorRbacPath.getRbacPathFromMetadataPath(metadataPath, hypervisorVolumeDTO.getHypervisorType());
			Long rbacPathId = catProvider.getRBACIdForPath(hypervisorVolumeDTO.getProviderNodeId(), hypervisorVolumeDTO.getPrimaryKey(), rbacPath);
			HypervisorObjectDTO.AlternatePath altPath = new HypervisorObjectDTO.AlternatePath(rbacPath, rbacPathId, metadataPath);
			alternatePaths.add(altPath);
		}
		hypervisorVolumeDTO.setAlternatePaths(alternatePaths);
	}
	
	/**
	 * This same name labels the status entries and the stats for volumes.
	 */
	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

}
