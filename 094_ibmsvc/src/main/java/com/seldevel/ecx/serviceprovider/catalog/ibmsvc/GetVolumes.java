/*
 * Catalogs a storage system's volumes, then their flash copies, then its flash copy consistency
 * groups, always in that order, and returns one CatalogingStats entry for each phase. The volume
 * phase lists the volumes and fetches each one again by ID for full details. It derives the copy-0
 * capacity fields and persists the whole list in one batch. The flash copy phase runs over that
 * same list: it builds an ID-to-vdisk-UID map and fetches and persists flash copies one volume at
 * a time. The shared CatalogStatusUpdater gets a status string for each object kind, and its task
 * context is polled for cancellation and marked partial when a volume fails unexpectedly.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.catalog.ibmsvc.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetVolumes implements GetProviderObjects {

    private final static Logger logger = LoggerFactory.getLogger(GetVolumes.class);

    /**
     * These three names are the status keys passed to setStatus and the names of the
     * CatalogingStats entries. Each one labels one phase.
     */
    private static final String PROVIDER_OBJECT_VOLUME = "volume";
    private static final String PROVIDER_OBJECT_FLASHCOPY = "flashcopy";
    private static final String PROVIDER_OBJECT_NAME_CG = "flashcopy consistency group";

    /**
     * The caller supplies these collaborators. ibmSession goes to every provider call, and its
     * catalog provider ID is handed to persistProviderObjects so the context can stamp host, site
     * and node onto each saved object.
     */
    private final IBMSVCProvider ibmProvider;
    private final IBMSVCClient ibmSession;
    private final IBMCatalogProviderContext ibmCatProvider;
    private final EnumMessageSource messageSource;
    private final CatalogStatusUpdater statusUpdater;

    public GetVolumes(final IBMSVCProvider ibmProvider, final IBMSVCClient session, final IBMCatalogProviderContext catProv, final EnumMessageSource msg, final CatalogStatusUpdater statusUpdater) {
        this.ibmProvider = ibmProvider;
        this.ibmSession = session;
        this.ibmCatProvider = catProv;
        this.messageSource = msg;
        this.statusUpdater = statusUpdater;
    }

    @Override
    public List<CatalogingStats> catalogProviderObject() {
        double itemsCount;
        long catTimeStart;
        long catTime;
        long apistartTime;
        long apiTime;
        String status;
        TaskContext taskContext;

        // The in-progress status is sent before the slow listing call, so observers see the volume
        // phase start even when the listing takes a long time.
        status = messageSource.getMessage (XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
        statusUpdater.setStatus(PROVIDER_OBJECT_VOLUME, status);
        statusUpdater.sendStatusUpdate();

        // The measured API time covers the listing, the per-volume refetch loop and its status
        // updates, and stops at the end of that loop.
        apistartTime = System.currentTimeMillis();

        IBMSVCVolume vol[] = ibmProvider.getVolumes(ibmSession, 0);
        // This set holds the IDs returned by the query with argument 3. A volume from the full
        // listing whose ID is not in it is later flagged as a flash copy destination.
        Set<String> nonFlashCopyVols = new HashSet<String>();
        for (IBMSVCVolume v : ibmProvider.getVolumes(ibmSession, 3))
            nonFlashCopyVols.add(v.getIbmSvcVolumeId());

        List<IBMSVCVolume> volumes = new ArrayList<IBMSVCVolume>(); 
        for (IBMSVCVolume vdata : vol) {

            // Cancellation is checked before each volume. Breaking out keeps the volumes gathered
            // so far, and they are still persisted. The later phases still run, although the flash
            // copy loop checks cancellation again on its own.
            taskContext = statusUpdater.getTaskContext ();
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, new Object[] {vdata.getHost()});
                logger.info(message);
                break;
            }

            try {
                // The detailed record replaces the listing entry. If the call throws, vdata still
                // holds the listing entry, so the messages below use its name.
                vdata = ibmProvider.getVolumeWithIbmId(ibmSession, vdata.getIbmSvcVolumeId(), IBMSVCProvider.LogLevel.INFO);
            }
            catch (Exception e) {
                String eMissMsg = "Skipping catalog of missing " + vdata.getName() + " volume. e=" + e.getMessage();
                // Error code CMMVC5753E and IBMSVCInvalidIdException are both logged at info as a
                // missing volume. The volume is skipped without marking the task partial.
                if (e instanceof IBMSVCExecCommandException) {
                    IBMSVCExecCommandException ec = (IBMSVCExecCommandException)e;
                    if (ec.getErrorCode() != null && ec.getErrorCode().equals("CMMVC5753E")) {
                        logger.info(eMissMsg);
                        continue;
                    }
                }
                if (e instanceof IBMSVCInvalidIdException) {
                    logger.info(eMissMsg);
                    continue;
                }
                // Any other failure is logged with its stack trace and marks the task partial. The
                // volume is left out of the batch and so also out of the flash copy phase.
                String eMsg = "Skipping catalog of " + vdata.getName() + " volume.";
                logger.warn(eMsg + " E=" + e.toString());
                logger.info(eMsg, e);
                taskContext.setProperty ("TASK_STATUS_PARTIAL", true);
                continue;
            }

            if (!nonFlashCopyVols.contains(vdata.getIbmSvcVolumeId()))
                vdata.setFlashCopyDst(true);

            // Only the first copy feeds the copy-0 fields. A volume with a null or empty copies
            // array keeps whatever those fields already held.
            if (vdata.getCopies() != null && vdata.getCopies().length > 0) {

                // set pct used fields
                IBMSVCVolume.Copy v = vdata.getCopies()[0];
                vdata.setCopy0UsedCapacity(v.getUsedCapacity());
                vdata.setCopy0RealCapacity(v.getRealCapacity());
                vdata.setCopy0FreeCapacity(v.getFreeCapacity());
                try {
                    // Used is divided by real as a float, multiplied by 100 and truncated. Used 30
                    // and real 120 give 0.25 × 100 = 25. A result of 99.9 becomes 99.
                    vdata.setCopy0PctUsed((long)(vdata.getCopy0UsedCapacity()/((float)vdata.getCopy0RealCapacity()) * 100));
                } catch (Exception e) {
                    // If the calculation throws, the percentage is cleared to null and the volume
                    // is still cataloged.
                    vdata.setCopy0PctUsed(null);
                    logger.info("Failed to calculate Copy0PctUsed. UsedCapacity=" + vdata.getCopy0UsedCapacity() + " RealCapacity=" + vdata.getCopy0RealCapacity() + " e=" + e.getMessage());
                }
            }
            volumes.add(vdata);
            // The running count is sent after each accepted volume, so skipped volumes do not move
            // it.
            status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS_WITH_COUNT, new Object[] { volumes.size() } );
            statusUpdater.setStatus(PROVIDER_OBJECT_VOLUME, status);
            statusUpdater.sendStatusUpdate();
        }

        apiTime = System.currentTimeMillis() - apistartTime;
        // itemsCount is a double, and the same variable is reset and reused as the counter for the
        // two later phases.
        itemsCount = volumes.size();

        catTimeStart = System.currentTimeMillis();
        // Nothing is written until the loop ends. Then all accepted volumes are persisted in a
        // single call, and its duration is the persist time.
        ibmCatProvider.persistProviderObjects((CatalogProviderId)ibmSession.getCatProvId(), volumes.toArray(new IBMSVCVolume[volumes.size()]));
        catTime = System.currentTimeMillis() - catTimeStart;
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object [] { "Volumes", ((CatalogProviderId)ibmSession.getCatProvId()).getHostName(), itemsCount, apiTime, catTime }));

        List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(2);
        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_VOLUME);
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);

        status = messageSource.getMessage (XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] {itemsCount});
        statusUpdater.setStatus(PROVIDER_OBJECT_VOLUME, status);
        statusUpdater.sendStatusUpdate();


        ////////////////////////////////
        // Get all flash copies
        ////////////////////////////////
        itemsCount = 0;
        // The flash copy stats entry gets API and persist time added once per volume inside
        // processFlashCopies. Its object count is added only after the loop.
        objStat = new CatalogingStats(PROVIDER_OBJECT_FLASHCOPY);
        
        // The map is built only from volumes that were cataloged, so skipped volumes are absent.
        // It is passed whole to every getFlashCopies call.
        HashMap<String,String> volumeMap = new HashMap<String,String>();
        for (IBMSVCVolume volume : volumes) {
            volumeMap.put(volume.getIbmSvcVolumeId(), volume.getVdiskUid());
        }
        for (IBMSVCVolume vdata : volumes) {

            taskContext = statusUpdater.getTaskContext ();
            if (JobAndTaskContextUtils.isJobCancelRequested (taskContext)) {
                String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, new Object[] {vdata.getHost()});
                logger.info(message);
                break;
            }

            IBMSVCFlashCopy[] flashcopies = null;
            try {
                flashcopies = processFlashCopies(vdata, volumeMap, objStat);
            }
            catch (Exception e) {
                // Failures are sorted the same way as in the volume phase. A missing volume is
                // skipped quietly, and any other error marks the task partial and moves on to the
                // next volume.
                String eMissMsg = "Skipping flash copy catalog of missing " + vdata.getName() + " volume. e=" + e.getMessage();
                if (e instanceof IBMSVCExecCommandException) {
                    IBMSVCExecCommandException ec = (IBMSVCExecCommandException)e;
                    if (ec.getErrorCode() != null && ec.getErrorCode().equals("CMMVC5753E")) {
                        logger.info(eMissMsg);
                        continue;
                    }
                }
                if (e instanceof IBMSVCInvalidIdException) {
                    logger.info(eMissMsg);
                    continue;
                }
                String eMsg = "Skipping flash copy catalog of " + vdata.getName() + " volume.";
                logger.warn(eMsg + " E=" + e.toString());
                logger.info(eMsg, e);
                taskContext.setProperty ("TASK_STATUS_PARTIAL", true);
                continue;
            }
            // A null result counts as zero. Three volumes with 2, 0 and 1 flash copies give a
            // total of 3.
            itemsCount += (flashcopies != null ? flashcopies.length : 0);
            status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS_WITH_COUNT, new Object[] { itemsCount } );
            statusUpdater.setStatus(PROVIDER_OBJECT_FLASHCOPY, status);
            statusUpdater.sendStatusUpdate();
        }

        status = messageSource.getMessage (XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] {itemsCount});
        statusUpdater.setStatus(PROVIDER_OBJECT_FLASHCOPY, status);
        statusUpdater.sendStatusUpdate();

        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);

        ////////////////////////////////
        // Get all flash copy consistency groups
        ////////////////////////////////
        itemsCount = 0;
        status = messageSource.getMessage (XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME_CG, status);
        statusUpdater.sendStatusUpdate();

        apistartTime = System.currentTimeMillis();
        // Consistency groups come from one call that does not depend on the volume list. An empty
        // result makes persistProviderObjects return without writing anything.
        IBMSVCFCConsistGroup cgs[] = ibmProvider.getFCConsistGroups(ibmSession, false, null);
        apiTime = System.currentTimeMillis() - apistartTime;
        itemsCount = cgs.length;

        catTimeStart = System.currentTimeMillis();
        ibmCatProvider.persistProviderObjects((CatalogProviderId)ibmSession.getCatProvId(), cgs);
        catTime = System.currentTimeMillis() - catTimeStart;
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object [] { "Flashcopy consistency groups", ((CatalogProviderId)ibmSession.getCatProvId()).getHostName(), itemsCount, apiTime, catTime }));

        objStat = new CatalogingStats(PROVIDER_OBJECT_NAME_CG);
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);

        status = messageSource.getMessage (XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] {itemsCount});
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME_CG, status);
        statusUpdater.sendStatusUpdate();

        return objStats;
    }   

    @Override 
    public String getProviderObjectName() {
        // This reports the volume key even though catalogProviderObject also produces flash copy
        // and consistency group stats.
        return PROVIDER_OBJECT_VOLUME;
    }

    /**
     * Fetches the flash copies for one volume by its primary key, persists them straight away, and
     * logs per-volume timings labelled host:volume. It adds both timings to the shared objStat but
     * leaves counting to the caller. Exceptions go up to the caller's skip logic.
     */
    private IBMSVCFlashCopy[] processFlashCopies(IBMSVCVolume vol, Map<String, String> volumeMap, CatalogingStats objStat) {

        long apistartTime = System.currentTimeMillis();
        IBMSVCFlashCopy[] flashcopies = ibmProvider.getFlashCopies(ibmSession, vol.getPrimaryKey(), volumeMap, IBMSVCProvider.LogLevel.INFO);
        long apiTime = System.currentTimeMillis() - apistartTime;

        long catTimeStart = System.currentTimeMillis();
        ibmCatProvider.persistProviderObjects((CatalogProviderId)ibmSession.getCatProvId(), flashcopies);
        long catTime = System.currentTimeMillis() - catTimeStart;
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object [] { "FlashCopies", ((CatalogProviderId)ibmSession.getCatProvId()).getHostName()+":"+vol.getName(), flashcopies.length, apiTime, catTime }));

        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        return flashcopies;
    }

}
