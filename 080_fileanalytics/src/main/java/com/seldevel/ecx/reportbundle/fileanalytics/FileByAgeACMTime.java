/*
 * Age buckets from 180 days to ten years, each with a lookup index and a length in days. get maps
 * an index to its bucket, and getAdjustedTime gives the cutoff instant that many days before now.
 */
package com.seldevel.ecx.reportbundle.fileanalytics;

public enum FileByAgeACMTime {
	   DAYS180(1,180),
	    YEAR1( 2, 365),
	    YEAR2( 3, 365*2),
	    YEAR3( 4, 365*3),
	    YEAR4( 5, 365*4),
	    YEAR5( 6, 365*5),
	    YEAR6( 7, 365*6),
	    YEAR7( 8, 365*7),
	    YEAR8( 9, 365*8),
	    YEAR9( 10, 365*9),
	    YEAR10(11, 365*10),
	    UNKNOWN(0, 0);

	    private int index;
	    private int days;

	    FileByAgeACMTime(int index, int days){
	        this.index = index;
	        this.days = days;
	    }

	    public static FileByAgeACMTime get(int index){
	        for(FileByAgeACMTime item:values()){
	            if(item.getIndex()==index){
	                return item;
	            }
	        }
	        // Index 0 and any index that matches no bucket both give UNKNOWN.
	        return UNKNOWN;
	    }

	    public int getDays(){
	        return days;
	    }

	    public int getIndex(){
	        return index;
	    }
	    
	    public long getAdjustedTime(){
	    	long now = System.currentTimeMillis();
	    	// Gives the cutoff in milliseconds: YEAR1 subtracts 365 × 86,400,000 = 31,536,000,000
	    	// ms from the current time, and UNKNOWN subtracts nothing.
	    	return now - (86400000l*days);
	    }
}
