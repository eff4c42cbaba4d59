/*
 * Keeps one process-wide registry that lets job sessions share a target volume handler per volume
 * key, counting users by session ID. The first session registers a handler with
 * addBackupTargetVolumeHandler; later sessions fetch it with getBackupTargetVolumeHandler, which
 * records them in the same step. An entry is dropped once its last session leaves, through
 * removeBackupTargetVolumeHandlerIfLast for one volume or removeSession across all volumes.
 * Per-key changes go through ConcurrentHashMap compute calls, so joining and removal for one key
 * do not interleave.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetVolumeSharingHandler
{

	private static final Logger logger = LoggerFactory.getLogger( TargetVolumeSharingHandler.class );
	/**
	 * Static, so every caller in the process sees the same handlers, keyed by volume ID.
	 */
	private static Map< String, TargetVolumeHandlerAndSessions > backupTargetVolumeHandlers = new ConcurrentHashMap<>();

	public static class TargetVolumeHandlerAndSessions
	{
		private BackupTargetVolumeHandler backupTargetVolumeHandler;
		/**
		 * A concurrent set lets removeSession change it outside the map's per-key locking; adding
		 * the same session twice counts once.
		 */
		private Set< String > sessions = ConcurrentHashMap.newKeySet();

		public TargetVolumeHandlerAndSessions( BackupTargetVolumeHandler targetVolumeHandler, String sessionId )
		{
			this.backupTargetVolumeHandler = targetVolumeHandler;
			sessions.add( sessionId );
		}

		public void addSession( String sessionId )
		{
			sessions.add( sessionId );
		}

		public void removeSession( String sessionId )
		{
			sessions.remove( sessionId );
		}

		public boolean anySessionRemaning()
		{
			return sessions.size() > 0;
		}

		public BackupTargetVolumeHandler getBackupTargetVolumeHandler()
		{
			return backupTargetVolumeHandler;
		}

		@Override
		public String toString()
		{
			return sessions.toString();
		}
	}

	/**
	 * Returns null when no handler is registered for the volume, and in that case the session is
	 * not recorded anywhere.
	 */
	public static BackupTargetVolumeHandler getBackupTargetVolumeHandler( String volumeId, String sessionId )
	{
		TargetVolumeHandlerAndSessions targetVolumeHandlerAndSessions = null;
		// computeIfPresent makes the lookup and the session add one atomic step, so the entry
		// cannot be removed between them.
		targetVolumeHandlerAndSessions = backupTargetVolumeHandlers.computeIfPresent( volumeId, ( key, value ) -> {
			value.addSession( sessionId );
			return value;
		} );
		if ( targetVolumeHandlerAndSessions != null )
		{
			return targetVolumeHandlerAndSessions.getBackupTargetVolumeHandler();
		}
		return null;

	}

	public static void addBackupTargetVolumeHandler( String volumeId, String sessionId,
			BackupTargetVolumeHandler targetVolumeHandler )
	{
		TargetVolumeHandlerAndSessions targetVolumeHandlerAndSessions = new TargetVolumeHandlerAndSessions(
				targetVolumeHandler, sessionId );
		// put replaces any existing entry for the key, discarding that entry's recorded sessions.
		backupTargetVolumeHandlers.put( volumeId, targetVolumeHandlerAndSessions );
	}

	public static void removeBackupTargetVolumeHandlerIfLast( String volumeId, String sessionId )
	{
		backupTargetVolumeHandlers.computeIfPresent( volumeId, ( key, targetVolumeHandlerAndSessions ) -> {
			targetVolumeHandlerAndSessions.removeSession( sessionId );
			if ( !targetVolumeHandlerAndSessions.anySessionRemaning() )
			{
				logger.info( "Removing target volume handle with key:" + volumeId );
				// Returning null from the remapping function deletes the entry from the map.
				return null;
			}
			return targetVolumeHandlerAndSessions;
		} );

	}

	/**
	 * Runs in two phases: first this session is removed from every entry and the empty ones are
	 * noted, then each noted key is checked again inside computeIfPresent and deleted only if
	 * still empty.
	 */
	public static void removeSession( String sessionId )
	{

		Set< String > volumeKeysToRemove = new HashSet<>();

		for ( Map.Entry< String, TargetVolumeHandlerAndSessions > entry : backupTargetVolumeHandlers.entrySet() )
		{
			TargetVolumeHandlerAndSessions volumeHandlerAndSessions = entry.getValue();
			if ( volumeHandlerAndSessions == null )
				continue;
			volumeHandlerAndSessions.removeSession( sessionId );
			if ( !volumeHandlerAndSessions.anySessionRemaning() )
			{
				volumeKeysToRemove.add( entry.getKey() );
			}
		}

		for ( String volumeKeyToRemove : volumeKeysToRemove )
		{
			backupTargetVolumeHandlers.computeIfPresent( volumeKeyToRemove, ( key, value ) -> {
				// Another session may have joined since the first loop, so an entry that gained a
				// session is kept.
				if ( value.anySessionRemaning() )
					return value;
				logger.info( "Removing target volume handle with key:" + volumeKeyToRemove );
				return null;
			} );
		}
	}

	public static void printCurrentInfo()
	{
		logger.info( "Target volume handlers: " + backupTargetVolumeHandlers );

	}

}
