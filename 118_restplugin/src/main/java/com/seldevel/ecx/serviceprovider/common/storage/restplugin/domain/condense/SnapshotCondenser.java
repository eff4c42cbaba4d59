/*
 * Deletes old snapshots from a list, either keeping only a maximum number of the newest or
 * removing every one created at or before a cutoff, and never deleting the newest one. condense
 * sorts the caller's list oldest first. It then picks the count rule when a positive instance
 * count is given, or the age rule when a positive age is given; the age rule turns days into a
 * cutoff in epoch seconds and hands it to condenseByTime. A StorageSnapshotDestroyException from
 * destroy is logged and counted while the loop goes on, but a StorageConnectionException
 * propagates out. The nested MessageLogger reports each result and uses the translator only to
 * render deleted snapshot names.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.condense;

import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.PluginNameTranslator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnapshotCondenser
{
    private static final Logger logger = LoggerFactory.getLogger(SnapshotCondenser.class);
    /**
     * Used only when logging a successful deletion, to show the translated snapshot name.
     */
    private final PluginNameTranslator translator;

    public SnapshotCondenser(final PluginNameTranslator translator)
    {
        this.translator = translator;
    }

    /**
     * Condense the snapshots by instance count if set, otherwise by age. Returns the condense time, or null if
     * nothing was condensed.
     */
    public Long condense(final List<? extends Condensable> snapshots, final int maximumAgeInDays, final int maximumInstanceCount,
        final List<String> prefixes, final StorageParams params) throws StorageConnectionException, StorageSnapshotCondenseException
    {
        // An empty list returns null before sorting, so neither strategy ever sees an empty list.
        if (snapshots.isEmpty())
        {
            logger.info("No snapshots to condense");
            return null;
        }

        // Sorts the caller's own list in place, oldest first; both strategies depend on this order
        // so that they delete from the oldest end and treat the final element as the newest.
        Collections.sort(snapshots, new CondensableComparator());

        // A positive instance count wins even when an age is also set; zero or negative values for
        // both mean nothing is deleted.
        if (maximumInstanceCount > 0)
        {
            return condenseByNumberOfInstances(snapshots, maximumInstanceCount);
        }
        else if (maximumAgeInDays > 0)
        {
            return condenseByAge(snapshots, maximumAgeInDays);
        }
        else
        {
            logger.warn("Skipping condense: No count or age specified.");
            return null;
        }
    }

    private static final class CondensableComparator implements Comparator<Condensable>
    {
        @Override
        public int compare(final Condensable snapshot1, final Condensable snapshot2)
        {
            // A negative result puts the earlier-created snapshot first, giving ascending creation
            // order.
            return (int) (snapshot1.getCreationTimestamp() - snapshot2.getCreationTimestamp());
        }
    }

    private Long condenseByNumberOfInstances(final List<? extends Condensable> snapshots, final int maximumInstanceCount)
        throws StorageConnectionException
    {
        Long condenseTime = null;
        // For example, 5 snapshots with a limit of 2 gives 3 to delete; with a limit of 5 or more
        // it is zero or less and the method returns early.
        int snapshotsToDeleteCount = snapshots.size() - maximumInstanceCount;
        int snapshotsDeleted = 0;
        int snapshotsNotDeletedDueToError = 0;

        if (snapshotsToDeleteCount <= 0)
        {
            logger.info("Skipping condense: Snapshot count ({}) within set limit ({})", snapshots.size(), maximumInstanceCount);
            return null;
        }

        for (final Condensable snapshot : snapshots)
        {
            // Only successful deletions lower the remaining count, so a failed destroy makes the
            // loop go on to the next-oldest snapshot instead.
            if (snapshotsToDeleteCount == 0)
            {
                break;
            }

            // The newest snapshot is never destroyed; in the 5-with-limit-2 example, if one
            // destroy fails, the loop reaches the last element with one deletion still owed and
            // stops there.
            if (!isLast(snapshot, snapshots))
            {
                try
                {
                    snapshot.destroy();
                    snapshotsToDeleteCount--;
                    snapshotsDeleted++;

                    MessageLogger.logDeletionOf(snapshot, translator);
                    // Ends up as the creation time of the newest snapshot actually deleted, or
                    // stays null if every destroy failed.
                    condenseTime = snapshot.getCreationTimestamp();
                }
                catch (final StorageSnapshotDestroyException exception)
                {
                    MessageLogger.logFailedToDelete(snapshot, exception);
                    snapshotsNotDeletedDueToError++;
                }
            }
            else
            {
                MessageLogger.logCannotDestroyNewestSnapshot(snapshot);
                break;
            }
        }

        MessageLogger.logCompletion(snapshots, snapshotsDeleted, snapshotsNotDeletedDueToError);
        return condenseTime;
    }

    private static boolean isLast(final Condensable snapshot, final List<? extends Condensable> snapshots)
    {
        return snapshots.indexOf(snapshot) == (snapshots.size() - 1);
    }

    private Long condenseByAge(final List<? extends Condensable> snapshots, final int ageInDays)
        throws StorageConnectionException
    {
        // The cutoff is in epoch seconds, the same unit the comparisons against
        // getCreationTimestamp use.
        return condenseByTime(snapshots, expirationTimeInDays(ageInDays));
    }

    /**
     * Callable directly with a cutoff in epoch seconds; the list must already be sorted oldest
     * first, because the last element is taken to be the newest. It returns the cutoff even when
     * nothing was deleted.
     */
    public Long condenseByTime(final List<? extends Condensable> snapshots, final long expirationTime)
        throws StorageConnectionException
    {
        logger.info("Deleting snapshots older than creation time ({})", toDate(expirationTime));
        int snapshotsDeleted = 0;
        int snapshotsNotDeletedDueToError = 0;

        for (final Condensable snapshot : snapshots)
        {
            // Checked before the age test, so the newest snapshot survives even when it is older
            // than the cutoff.
            if (isLast(snapshot, snapshots))
            {
                MessageLogger.logCannotDestroyNewestSnapshot(snapshot);
                break;
            }

            // Snapshots newer than the cutoff are skipped but the loop continues; with sorted
            // input every later one is newer as well.
            if (sameAgeOrOlderThan(snapshot, expirationTime))
            {
                try
                {
                    snapshot.destroy();
                    MessageLogger.logDeletionOf(snapshot, translator);
                    snapshotsDeleted++;
                }
                catch (final StorageSnapshotDestroyException exception)
                {
                    MessageLogger.logFailedToDelete(snapshot, exception);
                    snapshotsNotDeletedDueToError++;
                }
            }
        }

        MessageLogger.logCompletion(snapshots, snapshotsDeleted, snapshotsNotDeletedDueToError);
        return expirationTime;
    }

    /**
     * Returns epoch time in seconds.
     */
    private static long expirationTimeInDays(final int ageInDays)
    {
        // Seconds since the epoch minus the age; for example, 7 days subtracts 7 * 86400 = 604800
        // seconds from the current time.
        return (System.currentTimeMillis() / 1000) - (ageInDays * 24 * 60 * 60);
    }

    private static boolean sameAgeOrOlderThan(final Condensable snapshot, final long time)
    {
        return snapshot.getCreationTimestamp() <= time;
    }

    private static Date toDate(final long timestamp)
    {
        // Converts epoch seconds to the milliseconds that Date expects.
        return new Date(timestamp * 1000);
    }

    private static final class MessageLogger
    {
        public static void logCannotDestroyNewestSnapshot(final Condensable snapshot)
        {
            logger.info("Cannot delete newest snapshot (name: " + snapshot.getName() + ")...skipping deletion.");
        }

        public static void logDeletionOf(final Condensable snapshot, final PluginNameTranslator translator)
        {
            logger.info("Snapshot deleted (" + "name: " + translator.translateSnapshotName(snapshot.getName())
                + ", server ID: " + snapshot.getStorageServerId() + ", creation time: " + toDate(snapshot.getCreationTimestamp()) + ")");
        }

        public static void logFailedToDelete(final Condensable snapshot, final StorageSnapshotDestroyException exception)
        {
            logger.error("Failed to delete snapshot (name: {})", snapshot.getName(), exception);
        }

        public static void logCompletion(final List<? extends Condensable> snapshots, final int snapshotsDeleted,
            final int snapshotsNotDeletedDueToError)
        {
            // "remaining" is the list size minus successful deletions, so it includes the
            // snapshots whose destroy failed.
            logger.info("Condense completed (removed: " + snapshotsDeleted + ", remaining: " + (snapshots.size() - snapshotsDeleted)
                + ", errors: " + snapshotsNotDeletedDueToError + ")");
        }
    }
}
