/*
 * Maps the integer codes used in JSON to named constants, one nested enum per kind of value. Most
 * enums store their code in a value field marked @JsonValue, so Jackson writes the bare integer,
 * and each such enum has a static fromInt marked @JsonCreator, so Jackson reads the integer back
 * by scanning values() for the first constant with that code. When no constant matches, most
 * fromInt methods return a fixed fallback constant, five return null, and ACEAccessLevelEnum
 * throws EMCVNXInvalidInputException. Three enums declare no code and go through Jackson's default
 * handling by constant name.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXInvalidInputException;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Only holds nested enums: no fields, no methods, and every enum is public static, so callers
 * write EMCVNXGlobalEnum.RaidTypeEnum and so on.
 */
public class EMCVNXGlobalEnum {
	/**
	 * Codes are not contiguous: 5, 6, 8 and 9 have no constant, and Automatic uses a far larger
	 * code than the rest.
	 */
	public static enum RaidTypeEnum{
		None(0),
		RAID5(1),
		RAID0(2),
		RAID1(3),
		RAID3(4),
		RAID10(7),
		RAID6(10),
		Mixed(12),
		Automatic(0xbeef);
		
		/**
		 * The 0 initializer runs before the constructor body, which always overwrites it, so no
		 * constant is ever left holding 0 unless declared with 0.
		 */
		@JsonValue private int value=0;
		private RaidTypeEnum(int value){
			this.value=value;
		}
		
		/**
		 * Scans constants in declaration order and returns the first whose code equals val, e.g.
		 * fromInt(7) returns RAID10 and fromInt(0xbeef) returns Automatic.
		 */
		@JsonCreator
		public static RaidTypeEnum fromInt(int val){
			for(RaidTypeEnum type : values()){
				if(type.value == val)
					return type;
			}
			
			// None also owns code 0, so fromInt(0) and an unmatched code such as fromInt(5) both
			// return None and cannot be told apart afterwards.
			return None;
		}
	}
	/**
	 * Codes step by ten from 10 to 30; a value in between, such as 15, matches nothing and comes
	 * back as None.
	 */
	public static enum TierTypeEnum{
		None(0),
		Extreme_Performance(10),
		Performance(20),
		Capacity(30);
		
		@JsonValue private int value=0;
		private TierTypeEnum(int value){
			this.value=value;
		}
		

		/**
		 * Same linear scan as RaidTypeEnum.fromInt; with four constants the cost is trivial.
		 */
		@JsonCreator
		public static TierTypeEnum fromInt(int val){
			for(TierTypeEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return None;
		}
	}
	/**
	 * Constants are named by their stripe width, so _8 carries code 8. Widths 1, 3, 7, 11, 14 and
	 * 15 have no constant.
	 */
	public static enum RaidStripeWidthEnum{
		BestFit(0),
		_2(2),
		_4(4),
		_5(5),
		_6(6),
		_8(8),
		_9(9),
		_10(10),
		_12(12),
		_13(13),
		_16(16);
		
		@JsonValue private int value=0;
		private RaidStripeWidthEnum(int value){
			this.value=value;
		}
		

		/**
		 * An unmatched width, e.g. 3, maps to BestFit, the same constant as code 0.
		 */
		@JsonCreator
		public static RaidStripeWidthEnum fromInt(int val){
			for(RaidStripeWidthEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return BestFit;
		}
	}
	
	  /**
	   * Codes 5 to 7 are not used; VVolDatastore has code 9, not 5.
	   */
	  public static enum StorageResourceTypeEnum
	  {
	    filesystem(1),
	    consistencyGroup(2),
	    vmwarefs(3),	    
	    vmwareiscsi(4),
	    lun(8),
	    VVolDatastore(9);


	    @JsonValue private int value = 0;

	    private StorageResourceTypeEnum(int value) { this.value = value; }

	    /**
	     * Unmatched codes fall back to filesystem, so fromInt(5) returns filesystem, exactly as
	     * fromInt(1) does.
	     */
	    @JsonCreator
	    public static StorageResourceTypeEnum fromInt(int val)
	    {
	      for (StorageResourceTypeEnum type : values())
	      {
	        if (type.value == val) {
	          return type;
	        }
	      }
	      return filesystem;
	    }

	    /**
	     * Gives callers the raw code for building requests without going through Jackson.
	     */
	    public int value()
	    {
	      return this.value;
	    }

	  }
	/**
	 * Only codes 1 and 2 exist; any other code, including 0, becomes RAID_Group.
	 */
	public static enum PoolUnitTypeEnum{
		RAID_Group(1),
		Virtual_Disk(2);
		
		@JsonValue private int value = 0;
		
		private PoolUnitTypeEnum(int value){
			this.value = value;
		}
		
		@JsonCreator
		public static PoolUnitTypeEnum fromInt(int val){
			for(PoolUnitTypeEnum type : values()){
				if(type.value == val){
					return type;
				}
			}
			
			return RAID_Group;
		}
	}
	
	/**
	 * Constants are declared in ascending code order, so compareTo and ordinal() order agree with
	 * the numeric codes, e.g. MINOR compares below MAJOR.
	 */
	public static enum HealthEnum{
		UNKNOWN(0),
		OK(5),
		OK_BUT(7),
		DEGRADED(10),
		MINOR(15),
		MAJOR(20),
		CRITICAL(25),
		NON_RECOVERABLE(30);
		
		@JsonValue private int value = 0;
		HealthEnum(int value){
			this.value = value;
		}
		
		/**
		 * Unmatched codes such as 12 return UNKNOWN, which also owns code 0.
		 */
		@JsonCreator
		public static HealthEnum fromInt(int val){
			for (HealthEnum type : values()){
				if(type.value == val){
					return type;
				}
			}
			
			return UNKNOWN;
		}

	    /**
	     * Exposes the raw code, e.g. for numeric comparisons against thresholds read elsewhere.
	     */
	    public int value() {
	        return this.value;
	    }
	}
	
	/**
	 * Unmatched codes, including 0, fall back to High (code 1), not to the constant named None
	 * (code 4).
	 */
	public static enum FastVPRelocationRateEnum{
		High(1),
		Medium(2),
		Low(3),
		None(4);
		
		@JsonValue private int value=0;
		private FastVPRelocationRateEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static FastVPRelocationRateEnum fromInt(int val){
			for(FastVPRelocationRateEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return High;
		}
	}
	
	/**
	 * Three codes, 1 to 3; anything else comes back as Manual.
	 */
	public static enum PoolDataRelocationTypeEnum{
		Manual(1),
		Scheduled(2),
		Rebalance(3);
		
		@JsonValue private int value=0;
		private PoolDataRelocationTypeEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static PoolDataRelocationTypeEnum fromInt(int val){
			for(PoolDataRelocationTypeEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return Manual;
		}
	}
	
	/**
	 * Seven codes, 1 to 7; an unmatched code such as 0 or 8 returns Not_Applicable.
	 */
	public static enum FastVPStatusEnum{
		Not_Applicable(1),
		Paused(2),
		Active(3),
		Not_started(4),
		Completed(5),
		Stopped_by_user(6),
		Failed(7);
		
		@JsonValue private int value=0;
		private FastVPStatusEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static FastVPStatusEnum fromInt(int val){
			for(FastVPStatusEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return Not_Applicable;
		}
	}
	
	
	/**
	 * Codes are 0, 5, 7 and 10; a code of 3 returns Performance, the same constant as code 0.
	 */
	public static enum PoolSystemDefinedEnum{
		Performance(0),
		Capacity(5),
		BestPerformance(7),
		Custom(10);
		
		@JsonValue private int value=0;
		private PoolSystemDefinedEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static PoolSystemDefinedEnum fromInt(int val){
			for(PoolSystemDefinedEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return Performance;
		}
	}
	
	/**
	 * Six codes, 1 to 6; anything else returns Database_Storage.
	 */
	public static enum PoolUsageTypeEnum{
		Database_Storage(1),
		Backup_Storage(2),
		Virtualization_Storage(3),
		Generic(4),
		Exchange_2007(5),
		Exchange_2010(6);
		
		@JsonValue private int value=0;
		private PoolUsageTypeEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static PoolUsageTypeEnum fromInt(int val){
			for(PoolUsageTypeEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return Database_Storage;
		}
	}
	
	/**
	 * Codes 0 to 4; an unmatched code returns Idle, which also owns code 0.
	 */
	public static enum UsageHarvestStateEnum{
		Idle(0),
		Running(1),
		Could_Not_Reach_LWM(2),
		Paused_Could_Not_Reach_HWM(3),
		Failed(4);
		
		@JsonValue private int value=0;
		private UsageHarvestStateEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static UsageHarvestStateEnum fromInt(int val){
			for(UsageHarvestStateEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return Idle;
		}
	}
	
	
	/**
	 * Codes skip 3 and 4 and jump to 50 and 99; fromInt(3) returns SAS.
	 */
	public static enum DiskTechnologyEnum{
		SAS(1),
		NL_SAS(2),
		EFD(5),
		SAS_FLASH_VP(6),
		Mixed(50),
		Virtual(99);
		
		@JsonValue private int value=0;
		private DiskTechnologyEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static DiskTechnologyEnum fromInt(int val){
			for(DiskTechnologyEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return SAS;
		}
	}	
	
	/**
	 * Only two constants; any code other than the one held by Violated, including arbitrary
	 * values, reads back as OK.
	 */
	public static enum HotSparePolicyStatusEnum{
		OK(0),
		Violated(0x2E5);
		
		@JsonValue private int value=0;
		private HotSparePolicyStatusEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static HotSparePolicyStatusEnum fromInt(int val){
			for(HotSparePolicyStatusEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return OK;
		}
	}
	
	/**
	 * Codes 1 to 3; unmatched codes return GenericStorage.
	 */
	public static enum LUNTypeEnum{
		GenericStorage(1),
		Standalone(2),
		VmWareISCSI(3);
		
		@JsonValue private int value=0;
		private LUNTypeEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static LUNTypeEnum fromInt(int val){
			for(LUNTypeEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return GenericStorage;
		}
	}
	
	/**
	 * Code 0 is SPA and 1 is SPB; any other code also becomes SPA.
	 */
	public static enum NodeEnum{
		SPA(0),
		SPB(1);
		
		@JsonValue private int value=0;
		private NodeEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static NodeEnum fromInt(int val){
			for(NodeEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return SPA;
		}
	}
	  /**
	   * UNSUPPORTED has its own code 5, but it is not the fallback.
	   */
	  public static enum ScheduleTypeEnum
	  {
	    N_HOURS_AT_MM(0), 
	    DAY_AT_HHMM(1),
	    N_DAYS_AT_HHMM(2),
	    SELDAYS_AT_HHMM(3),
	    NTH_DAYOFMONTH_AT_HHMM(4),
	    UNSUPPORTED(5);

	    @JsonValue private int value = 0;

	    private ScheduleTypeEnum(int value) { this.value = value; }

	    /**
	     * An unmatched code such as 9 returns N_HOURS_AT_MM, the same constant as code 0, rather
	     * than UNSUPPORTED.
	     */
	    @JsonCreator
	    public static ScheduleTypeEnum fromInt(int val)
	    {
	      for (ScheduleTypeEnum type : values())
	      {
	        if (type.value == val) {
	          return type;
	        }
	      }
	      return N_HOURS_AT_MM;
	    }	    
	  }
	  
	  /**
	   * Sunday is 1 through Saturday 7, the same numbering java.util.Calendar uses for its day
	   * constants, so code 0 or 8 falls back to Sunday.
	   */
	  public static enum DayOfWeekEnum
	  {
	    Sunday(1),
	    Monday(2),
	    Tuesday(3),    
	    Wednesday(4),
	    Thursday(5),
	    Friday(6),
	    Saturday(7);	    

	    @JsonValue private int value = 0;

	    private DayOfWeekEnum(int value) { this.value = value; }

	    @JsonCreator
	    public static DayOfWeekEnum fromInt(int val)
	    {
	      for (DayOfWeekEnum type : values())
	      {
	        if (type.value == val) {
	          return type;
	        }
	      }
	      return Sunday;
	    }	    
	  }
	  
	  /**
	   * Codes 1 and 2; unmatched codes return Checkpoint.
	   */
	  public static enum FilesystemSnapAccessTypeEnum
	  {
	    Checkpoint(1),
	    Protocol(2);	    

	    @JsonValue private int value = 0;

	    private FilesystemSnapAccessTypeEnum(int value) { this.value = value; }

	    @JsonCreator
	    public static FilesystemSnapAccessTypeEnum fromInt(int val)
	    {
	      for (FilesystemSnapAccessTypeEnum type : values())
	      {
	        if (type.value == val) {
	          return type;
	        }
	      }
	      return Checkpoint;
	    } 
	    
	    /**
	     * Returns the code boxed as Integer, unlike the int-returning value() accessors on the
	     * other enums.
	     */
	    public Integer getValue()
	    {
	    	return this.value;
	    }
	  }
	
	/**
	 * Mixed uses a code far outside the 0 to 4 range of the other constants.
	 */
	public static enum TieringPolicyEnum{
		Autotier_High(0),
		Autotier(1),
		Highest(2),
		Lowest(3),
		No_Data_Movement(4),
		Mixed(0xffff);
		
		@JsonValue private int value=0;
		private TieringPolicyEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static TieringPolicyEnum fromInt(int val){
			for(TieringPolicyEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return Autotier_High;
		}

		  public int value()
		    {
		      return this.value;
		    }
	}
	
	/**
	 * As in TieringPolicyEnum, Mixed sits at 0xffff, well apart from the 0 to 3 codes.
	 */
	public static enum HostLUNAccessEnum{
		NoAccess(0),
		Production(1),
		Snapshot(2),
		Both(3),
		Mixed(0xffff);
		
		@JsonValue private int value=0;
		private HostLUNAccessEnum(int value){
			this.value=value;
		}
		

		@JsonCreator
		public static HostLUNAccessEnum fromInt(int val){
			for(HostLUNAccessEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return NoAccess;
		}
	}
	
	/**
	 * False is 0 and True is 1, so the constants match the usual boolean-to-integer mapping; Mixed
	 * is the extra 0xffff case.
	 */
	public static enum ThinStatusEnum{
		False(0),
		True(1),
		Mixed(0xffff);
		
		@JsonValue private int value=0;
		private ThinStatusEnum(int value){
			this.value=value;
		}
	
		
		@JsonCreator
		public static ThinStatusEnum fromInt(int val){
			for(ThinStatusEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return False;
		}

		public int value()
		{
			return this.value;
		}
	}
	
	/**
	 * Unmatched codes return Disabled, which also owns code 0.
	 */
	public static enum DedupStatusEnum{
		Disabled(0),
		Enabled(1),
		Mixed(0xffff);
		
		@JsonValue private int value=0;
		private DedupStatusEnum(int value){
			this.value=value;
		}
	
		
		@JsonCreator
		public static DedupStatusEnum fromInt(int val){
			for(DedupStatusEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return Disabled;
		}
	}
	
	
	/**
	 * Codes equal the major version in each name, 3 or 5; fromInt(6) returns VMFS_3.
	 */
	public static enum ESXFilesystemMajorVersionEnum{
		VMFS_3(3),
		VMFS_5(5);
		
		@JsonValue private int value=0;
		private ESXFilesystemMajorVersionEnum(int value){
			this.value=value;
		}


		@JsonCreator
		public static ESXFilesystemMajorVersionEnum fromInt(int val){
			for(ESXFilesystemMajorVersionEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return VMFS_3;
		}	   
	}
	/**
	 * Codes equal the protocol number in the name, 4 or 6; anything else returns IPV4.
	 */
	public static enum IpProtocolVersionEnum {
		    IPV4(4),
		    IPV6(6);
		 
		    @JsonValue private int value = 0;
		 
		    private IpProtocolVersionEnum(int val) {
		    	this.value = val;
		    }
		    
		    @JsonCreator
			public static IpProtocolVersionEnum fromInt(int val) {
		        for(IpProtocolVersionEnum type : values()) {
		            if(type.value == val) {
		            	return type;
		            }
		        }
		        return IPV4;
		    }
		    
		}
	
	/**
	 * Unmatched codes return Unknown, which also owns code 0.
	 */
	public static enum ConnectorTypeEnum {
		    Unknown(0),
		    RJ45(1),
		    LC(2),
		    MiniSAS_HD(3);
		 
		    @JsonValue private int value = 0;
		 
		    private ConnectorTypeEnum(int val) {
		    	this.value = val;
		    }
		    
		    @JsonCreator
			public static ConnectorTypeEnum fromInt(int val) {
		        for(ConnectorTypeEnum type : values()) {
		            if(type.value == val) {
		            	return type;
		            }
		        }
		        return Unknown;
		    }
		}
	
	
	/**
	 * Codes equal the block size in the name, e.g. _4MB is 4; a code of 3 or 16 returns _1MB.
	 */
	public static enum ESXFilesystemBlockSizeEnum{
		_1MB(1),
		_2MB(2),
		_4MB(4),
		_8MB(8);
		
		@JsonValue private int value=0;
		private ESXFilesystemBlockSizeEnum(int value){
			this.value=value;
		}


		@JsonCreator
		public static ESXFilesystemBlockSizeEnum fromInt(int val){
			for(ESXFilesystemBlockSizeEnum type : values()){
				if(type.value == val)
					return type;
			}			
			return _1MB;
		}	
	}

	/**
	 * Codes run 0 to 11 without gaps, so declaration order and code order agree.
	 */
	public static enum SnapCreatorTypeEnum
	{
		NONE(0),
		SCHEDULED(1),
		USER_CUSTOM(2),
		USER_DEFAULT(3),
		EXTERNAL_VSS(4),
		EXTERNAL_NDMP(5),
		EXTERNAL_RESTORE(6),
		EXTERNAL_REPLICATION(7),
		EXTERNAL_REPLICATIONMANAGER(8),
		REPV2(9),
		FRDE(10),
		INBAND(11);

		@JsonValue private int value = 0;

		private SnapCreatorTypeEnum(int val)
		{
			this.value=val;
		}

		@JsonCreator
		public static SnapCreatorTypeEnum fromInt(int val)
		{
			for(SnapCreatorTypeEnum obj : values())
			{
				if(obj.value==val)
				{
					return obj;
				}
			}
			return NONE;
		}
	}

	/**
	 * Codes form two ranges, 0 to 18 and 0x8000 to 0x8008, giving 28 constants in all.
	 */
	public static enum SnapOpStatusEnum
	{
		Unknown(0),
		Other(1),
		OK(2),
		Degraded(3),
		Stressed(4),
		Predictive_Failure(5),
		Error(6),
		Non_Recoverable_Error(7),
		Starting(8),
		Stopping(9),
		Stopped(10),
		In_Service(11),
		No_Contact(12),
		Lost_Communication(13),
		Aborted(14),
		Dormant(15),
		Supporting_Entity_in_Error(16),
		Completed(17),
		Power_Mode(18),
		Removed(0x8000),
		Online(0x8001),
		Offline(0x8002),
		Rebooting(0x8003),
		Success(0x8004),
		Failure(0x8005),
		Write_Disabled(0x8006),
		Write_Protected(0x8007),
		Not_Ready(0x8008);

		@JsonValue private int value = 0;

		private SnapOpStatusEnum(int val)
		{
			this.value=val;
		}

		@JsonCreator
		public static SnapOpStatusEnum fromInt(int val)
		{
			// Scans all 28 constants on each call; a code in neither range, e.g. 19, returns
			// Unknown, which also owns code 0.
			for(SnapOpStatusEnum obj : values())
			{
				if(obj.value==val)
				{
					return obj;
				}
			}
			return Unknown;
		}
	}

	/**
	 * Invalid holds code 255 and is also the fallback, so fromInt(255) and fromInt(42) give the
	 * same result.
	 */
	public static enum CifsShareOfflineAvailabilityEnum
	{
		Manual(0),
		Documents(1),
		Programs(2),
		None(3),
		Invalid(255);

		@JsonValue private int value = 0;

		private CifsShareOfflineAvailabilityEnum(int value) {
			this.value = value;
		}

		@JsonCreator
		public static CifsShareOfflineAvailabilityEnum fromInt(int val){
			for(CifsShareOfflineAvailabilityEnum type : values()){
				if(type.value == val){
					return type;
				}
			}
			return Invalid;
		}

		public int value() {
			return this.value;
		}
	}

	  /**
	   * Has no code field or fromInt, so Jackson reads and writes it by constant name, e.g.
	   * "Grant".
	   */
	  public static enum ACEAccessTypeEnum
	  {
	    Deny, 
	    Grant, 
	    None;
	  }
	  
	  /**
	   * Codes are 1, 2 and 4; a combined code such as 3 matches no constant.
	   */
	  public static enum ACEAccessLevelEnum
	  {
	    Read(1),
	    Write(2),
	    Full(4);

	    @JsonValue private int value;

	    private ACEAccessLevelEnum (int value) {
	    	this.value = value;
	    }

	    /**
	     * The only fromInt here that rejects unknown input instead of returning a fallback or
	     * null.
	     */
	    @JsonCreator
	    public static ACEAccessLevelEnum fromInt(int val) {
	      for(ACEAccessLevelEnum type : values()) {
	        if(type.value == val) {
	          return type;
	        }
	      }

	      // Passes the enum's simple name and the rejected code as text, e.g. "ACEAccessLevelEnum"
	      // and "3", so the error names both.
	      throw new EMCVNXInvalidInputException
	      (ACEAccessLevelEnum.class.getSimpleName(), String.valueOf(val));
	    }

		    public int value() {
		        return this.value;
		    }
	  }
	  /**
	   * No code field; handled by Jackson through constant names such as "ReadWrite".
	   */
	  public static enum NFSShareDefaultAccessEnum
	  {
	    NoAccess, 
	    ReadOnly, 
	    ReadWrite, 
	    Root;
	  }
	  
	  /**
	   * Codes are 0 and 2; 1 matches nothing.
	   */
	  public static  enum FSFormatEnum
	  {
	    UFS32(0),
	    UFS64(2);

	    @JsonValue private int value;

	    private FSFormatEnum (int value) {
	    	this.value = value;
	    }

	    /**
	     * Returns null for any code other than 0 or 2, so callers must check for null before using
	     * the result.
	     */
	    @JsonCreator
	    public static FSFormatEnum fromInt(int val) {
	      for(FSFormatEnum format : values()) {
	        if(format.value == val) {
	          return format;
	        }
	      }

	      return null;
	    }

	    public int value() {
	        return this.value;
	    }
	  }


	    /**
	     * Each code grows by a factor of ten from 10 upward, e.g. _1Gbps is 1000 and _1Tbps is
	     * 1000000, which still fits in an int.
	     */
	    public static  enum EPSpeedValuesEnum
	    {
	      Auto(0),
	      _10Mbps(10),
	      _100Mbps(100),
	      _1Gbps(1000),
	      _10Gbps(10000),
	      _40Gbps(40000),
	      _100Gbps(100000),
	      _1Tbps(1000000);


	      @JsonValue private int value;

	      private EPSpeedValuesEnum (int value) {
	      	this.value = value;
	      }

	      /**
	       * Returns null for any unlisted speed, e.g. 1500 or 25000.
	       */
	      @JsonCreator
	      public static EPSpeedValuesEnum fromInt(int val) {
	        for(EPSpeedValuesEnum format : values()) {
	          if(format.value == val) {
	            return format;
	          }
	        }

	        return null;
	      }

	      public int value() {
	          return this.value;
	      }
	    }

	    /**
	     * Codes 0 to 9 with Unknown last; unmatched codes also map to Unknown.
	     */
	    public static enum ReplicationSessionStatusEnum{
	    	Other(0),
	    	OK(1),
	    	Paused(2),
	    	Fatal_Replication_Issue(3),
	    	Lost_Communication(4),
	    	Failed_Over(5),
	    	Failed_Over_With_Sync(6),
	    	Destination_Extend_Failed_Not_Syncing(7),
	    	Destination_Extend_In_Progress(8),
	    	Unknown(9);
	    	
			@JsonValue private int value=0;
			private ReplicationSessionStatusEnum(int value){
				this.value=value;
			}

			@JsonCreator
			public static ReplicationSessionStatusEnum fromInt(int val){
				for(ReplicationSessionStatusEnum type : values()){
					if(type.value == val)
						return type;
				}			
				return Unknown;
			}

			public int value()
			{
				return this.value;
			}
	    }

	    /**
	     * Codes 0 to 4; Unknown is both code 4 and the fallback.
	     */
	    public static enum ReplicationSessionNetworkStatusEnum{
	    	Other(0),
	    	OK(1),
	    	Lost_Communication(2),
	    	Lost_Sync_Communication(3),
	    	Unknown(4);
	    	
			@JsonValue private int value=0;
			private ReplicationSessionNetworkStatusEnum(int value){
				this.value=value;
			}

			@JsonCreator
			public static ReplicationSessionNetworkStatusEnum fromInt(int val){
				for(ReplicationSessionNetworkStatusEnum type : values()){
					if(type.value == val)
						return type;
				}			
				return Unknown;
			}

			public int value()
			{
				return this.value;
			}
	    }
	    
	    /**
	     * Codes form two ranges, 0 to 2 and 100 to 105, with Unknown at the start of the second.
	     */
	    public static enum ReplicationSessionSyncStateEnum{
	    	Manual_Syncing(0),
	    	Auto_Syncing(1),
	    	Idle(2),
	    	Unknown(100),
	    	Out_Of_Sync(101),
	    	In_Sync(102),
	    	Consistent(103),
	    	Syncing(104),
	    	Inconsistent(105);
	    	
			@JsonValue private int value=0;
			private ReplicationSessionSyncStateEnum(int value){
				this.value=value;
			}

			/**
			 * An unmatched code such as 3 returns Unknown, the same as code 100.
			 */
			@JsonCreator
			public static ReplicationSessionSyncStateEnum fromInt(int val){
				for(ReplicationSessionSyncStateEnum type : values()){
					if(type.value == val)
						return type;
				}			
				return Unknown;
			}
	
			public int value()
			{
				return this.value;
			}
	    }
	    
	    /**
	     * Codes 0 to 4; an unmatched code maps to Unknown, as does code 4.
	     */
	    public static enum ReplicationSessionReplicationRoleEnum{
	    	Source(0),
	    	Destination(1),
	    	Loopback(2),
	    	Local(3),
	    	Unknown(4);
	    	
			@JsonValue private int value=0;
			private ReplicationSessionReplicationRoleEnum(int value){
				this.value=value;
			}

			@JsonCreator
			public static ReplicationSessionReplicationRoleEnum fromInt(int val){
				for(ReplicationSessionReplicationRoleEnum type : values()){
					if(type.value == val)
						return type;
				}			
				return Unknown;
			}

			public int value()
			{
				return this.value;
			}
	    }
	    
	    /**
	     * Three codes, 0 to 2; unmatched codes return Sync, the same as code 0.
	     */
	    public static enum ReplicationCapabilityEnum{
	    	Sync(0),
	    	Async(1),
	    	Both(2);
	    	
			@JsonValue private int value=0;
			private ReplicationCapabilityEnum(int value){
				this.value=value;
			}

			@JsonCreator
			public static ReplicationCapabilityEnum fromInt(int val){
				for(ReplicationCapabilityEnum type : values()){
					if(type.value == val)
						return type;
				}			
				return Sync;
			}

			public int value()
			{
				return this.value;
			}
	    }

	    /**
	     * Unknown sits at 99, apart from the 0 and 1 codes, and is also the fallback.
	     */
	    public static enum RemoteSystemTypeEnum{
	    	VNXe(0),
	    	VNX(1),
	    	Unknown(99);
	    	
			@JsonValue private int value=0;
			private RemoteSystemTypeEnum(int value){
				this.value=value;
			}

			@JsonCreator
			public static RemoteSystemTypeEnum fromInt(int val){
				for(RemoteSystemTypeEnum type : values()){
					if(type.value == val)
						return type;
				}			
				return Unknown;
			}
	
			public int value()
			{
				return this.value;
			}
	    }
		
		/**
		 * No code field; Jackson handles it by constant name.
		 */
		public static enum FSSupportedProtocolEnum{
			NFS,
			CIFS,
			Multiprotocol;
		}

		/**
		 * Codes 0 to 7; Unknown owns 0 but is not the fallback.
		 */
		public static enum JobStateEnum{
			Unknown(0),
			Queued(1),
			Running(2),
			Suspended(3),
			Completed(4),
			Failed(5),
			Rolling_Back(6),
			Completed_With_Problems(7);

			@JsonValue private int value=0;
			private JobStateEnum(int value){
				this.value=value;
			}

			/**
			 * Returns null for any code outside 0 to 7, e.g. 8, so a deserialized field can be
			 * null and callers must check.
			 */
			@JsonCreator
			public static JobStateEnum fromInt(int val){
				for(JobStateEnum type : values()){
					if(type.value == val)
						return type;
				}			
				return null;
			}
			
			public int value()
			{
				return this.value;
			}
		}

		/**
		 * Codes 0 to 4; fromInt returns null outside that range.
		 */
		public static enum JobTaskStateEnum{
			Not_Started(0),
			Running(1),
			Completed(2),
			Failed(3),
			Rolling_Back(4);

			@JsonValue private int value=0;
			private JobTaskStateEnum(int value){
				this.value=value;
			}

			@JsonCreator
			public static JobTaskStateEnum fromInt(int val){
				for(JobTaskStateEnum type : values()){
					if(type.value == val)
						return type;
				}			
				return null;
			}

			public int value()
			{
				return this.value;
			}
		}
		
		/**
		 * Codes 0 to 2.
		 */
		public static enum KdcTypeEnum{
			Custom(0),
			Unix(1),
			Windows(2);

			@JsonValue private int value=0;
			private KdcTypeEnum(int value){
				this.value=value;
			}

			/**
			 * Returns null for any code other than 0, 1 or 2, so callers must check for null.
			 */
			@JsonCreator
			public static KdcTypeEnum fromInt(int val){
				for(KdcTypeEnum type : values()){
					if(type.value == val)
						return type;
				}			
				return null;
			}

			public int value()
			{
				return this.value;
			}
		}
}
