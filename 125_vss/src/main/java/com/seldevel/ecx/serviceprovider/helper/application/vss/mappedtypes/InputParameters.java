/*
 * Plain data holder for the parameters of one run. Top-level fields hold a command string, output,
 * log and result locations, source volumes and a backup document path. Alongside them sit a list
 * of per-target argument sets and a list of credential entries. Each InputArgs names an instance,
 * a database and a target path, carries backup type and option strings, and holds schedule fields
 * typed by ScheduleInfo enums. Nothing is validated or derived: each getter returns what was last
 * set, except getArgList, which fills in an empty list.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.mappedtypes;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.ScheduleInfo;

import java.util.ArrayList;
import java.util.List;

public class InputParameters {
	/**
	 * One argument set per target. The int and long fields default to 0 and the rest to null until
	 * set, so a reader cannot tell an unset number from an explicit zero.
	 */
	public static class InputArgs {
		private  String instance;
		private String db;
		private String targetPath;
		private String backupType;
		private String optionStr;
		private String clusterInstance;
		/**
		 * The schedule has two parts. The frequency part holds the type, an interval, and days of
		 * week or month as free strings. The daily part holds the type, a once-at time string, an
		 * interval, and start and end values. No code here checks that the filled fields match the
		 * chosen type.
		 */
		private ScheduleInfo.ScheduleType frequencyType;
		private int frequencyOccursEvery;
		private String frequencyDaysOfWeek;
		private String frequencyDaysOfMonth;
		private ScheduleInfo.DailyFrequencyType dailyFrequencyType;
		private String dailyFrequencyOccurOnceAt;
		private int dailyFrequencyOccursEvery;
		/**
		 * Start and end are plain longs with no unit fixed by this class, and nothing checks that
		 * start comes before end.
		 */
		private long dailyFrequencyStartAt;
		private long dailyFrequencyEndAt;

		public ScheduleInfo.ScheduleType getFrequencyType() {
			return frequencyType;
		}
		public void setFrequencyType(ScheduleInfo.ScheduleType frequencyType) {
			this.frequencyType = frequencyType;
		}
		public int getFrequencyOccursEvery() {
			return frequencyOccursEvery;
		}
		public void setFrequencyOccursEvery(int frequencyOccursEvery) {
			this.frequencyOccursEvery = frequencyOccursEvery;
		}
		public String getFrequencyDaysOfWeek() {
			return frequencyDaysOfWeek;
		}
		public void setFrequencyDaysOfWeek(String frequencyDaysOfWeek) {
			this.frequencyDaysOfWeek = frequencyDaysOfWeek;
		}
		public String getFrequencyDaysOfMonth() {
			return frequencyDaysOfMonth;
		}
		public void setFrequencyDaysOfMonth(String frequencyDaysOfMonth) {
			this.frequencyDaysOfMonth = frequencyDaysOfMonth;
		}
		public ScheduleInfo.DailyFrequencyType getDailyFrequencyType() {
			return dailyFrequencyType;
		}
		public void setDailyFrequencyType(ScheduleInfo.DailyFrequencyType dailyFrequencyType) {
			this.dailyFrequencyType = dailyFrequencyType;
		}
		public String getDailyFrequencyOccurOnceAt() {
			return dailyFrequencyOccurOnceAt;
		}
		public void setDailyFrequencyOccurOnceAt(String dailyFrequencyOccurOnceAt) {
			this.dailyFrequencyOccurOnceAt = dailyFrequencyOccurOnceAt;
		}
		public int getDailyFrequencyOccursEvery() {
			return dailyFrequencyOccursEvery;
		}
		public void setDailyFrequencyOccursEvery(int dailyFrequencyOccursEvery) {
			this.dailyFrequencyOccursEvery = dailyFrequencyOccursEvery;
		}
		public long getDailyFrequencyStartAt() {
			return dailyFrequencyStartAt;
		}
		public void setDailyFrequencyStartAt(long dailyFrequencyStartAt) {
			this.dailyFrequencyStartAt = dailyFrequencyStartAt;
		}
		public long getDailyFrequencyEndAt() {
			return dailyFrequencyEndAt;
		}
		public void setDailyFrequencyEndAt(long dailyFrequencyEndAt) {
			this.dailyFrequencyEndAt = dailyFrequencyEndAt;
		}
		public String getOptionStr() {
			return optionStr;
		}
		public void setOptionStr(String optionStr) {
			this.optionStr = optionStr;
		}
		public String getBackupType() {
			return backupType;
		}
		public void setBackupType(String backupType) {
			this.backupType = backupType;
		}
		public String getInstance() {
			return instance;
		}
		public void setInstance(String instance) {
			this.instance = instance;
		}
		public String getDb() {
			return db;
		}
		public void setDb(String db) {
			this.db = db;
		}
		public String getTargetPath() {
			return targetPath;
		}
		public void setTargetPath(String targetPath) {
			this.targetPath = targetPath;
		}

		public String getClusterInstance() {
			return clusterInstance;
		}

		public void setClusterInstance(String clusterInstance) {
			this.clusterInstance = clusterInstance;
		}

	}
	private String command;
	private String backupDocOutput;
	private String outputDir;
	private String srcVolumes;
	private String logFilePath;
	private String resultFile;
	/**
	 * Kept as a String rather than a boolean, so any text is accepted and callers decide how to
	 * read it.
	 */
	private String isSkipIfNoDbBk;
	private String backupDocPath;
	private List<InputArgs> argList;
	private List<AppServer.AppCredsWithEncryptedPasswd> appCredsWithEncryptedPasswd;

	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getBackupDocOutput() {
		return backupDocOutput;
	}
	public void setBackupDocOutput(String backupDocOutput) {
		this.backupDocOutput = backupDocOutput;
	}
	public String getOutputDir() {
		return outputDir;
	}
	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}
	public String getSrcVolumes() {
		return srcVolumes;
	}
	public void setSrcVolumes(String srcVolumes) {
		this.srcVolumes = srcVolumes;
	}



	public String getLogFilePath() {
		return logFilePath;
	}


	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}


	public String getResultFile() {
		return resultFile;
	}


	public void setResultFile(String resultFile) {
		this.resultFile = resultFile;
	}


	public String getIsSkipIfNoDbBk() {
		return isSkipIfNoDbBk;
	}


	public void setIsSkipIfNoDbBk(String isSkipIfNoDbBk) {
		this.isSkipIfNoDbBk = isSkipIfNoDbBk;
	}



	/**
	 * While the field is null, creates and stores an empty ArrayList, then returns the stored list
	 * itself. Items added through the returned list therefore stay on this object. After
	 * setArgList(null), the next read creates a fresh empty list.
	 */
	public List<InputArgs> getArgList() {
		if (argList == null) {
			argList = new ArrayList<InputArgs>();
		}
		return argList;
	}
	public void setArgList(List<InputArgs> argList) {
		this.argList = argList;
	}


	public String getBackupDocPath() {
		return backupDocPath;
	}


	public void setBackupDocPath(String backupDocPath) {
		this.backupDocPath = backupDocPath;
	}


	/**
	 * Unlike getArgList, returns null when never set, so callers must check before iterating.
	 */
	public List<AppServer.AppCredsWithEncryptedPasswd> getAppCredsWithEncryptedPasswd() {
		return appCredsWithEncryptedPasswd;
	}


	public void setAppCredsWithEncryptedPasswd(List<AppServer.AppCredsWithEncryptedPasswd> appCredsWithEncryptedPasswd) {
		this.appCredsWithEncryptedPasswd = appCredsWithEncryptedPasswd;
	}

}
