/*
 * Holds one schedule definition as nullable fields: activation and deactivation dates, a cron
 * string, a time of day split into hour, minute and second, single day, month, year, frequency and
 * priority values, and three groups of flags. The flag groups are 32 dom flags (dom1 to dom31 plus
 * domLast), 8 dow flags (MON to SUN plus dowLast) and 12 moy flags (JAN to DEC). Every non-Date
 * field is a boxed type, so null is a distinct state from false or 0. No setter validates values
 * or relates one field to another; the DTO only carries them.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class ScheduleDTO extends DTOBase {
    /**
     * scheduleId and id below are separate fields, and neither setter updates the other, so a
     * caller copying a schedule must set both when both are read.
     */
    private Long scheduleId;
    private String comment;
    private Long creatorId;
    private Long flags;
    private String type;
    /**
     * Date is mutable and the setter keeps the caller's object, so changing that Date after
     * calling setActivateDate also changes this schedule's activation date.
     */
    private Date activateDate;
    /**
     * Kept as raw text with no parsing here, so an invalid expression is accepted. It is not
     * checked against the flag fields either, so both can be set at once.
     */
    private String cronSpec;
    private Integer day;
    /**
     * Not checked against activateDate, so a deactivate date earlier than the activate date is
     * stored as given.
     */
    private Date deactivateDate;
    /**
     * Boxed Integer; null means no value was given, and unboxing it to int without a check throws
     * NullPointerException.
     */
    private Integer frequency;
    private Integer month;
    private String properties;
    /**
     * No range is enforced; any int or null is accepted.
     */
    private Integer priority;
    /**
     * The three time parts are separate fields with no range check, so an hour of 25 or a minute
     * of -1 is stored as given; a caller rebuilding a time must handle a null in each part on its
     * own.
     */
    private Integer todHour;
    private Integer todMinute;
    private Integer todSecond;
    private Integer year;
    /**
     * The numbered dom flags run from dom1 to dom31, followed by domLast; each is a Boolean, so it
     * can be true, false or null.
     */
    private Boolean dom1;
    private Boolean dom2;
    private Boolean dom3;
    private Boolean dom4;
    private Boolean dom5;
    private Boolean dom6;
    private Boolean dom7;
    private Boolean dom8;
    private Boolean dom9;
    private Boolean dom10;
    private Boolean dom11;
    private Boolean dom12;
    private Boolean dom13;
    private Boolean dom14;
    private Boolean dom15;
    private Boolean dom16;
    private Boolean dom17;
    private Boolean dom18;
    private Boolean dom19;
    private Boolean dom20;
    private Boolean dom21;
    private Boolean dom22;
    private Boolean dom23;
    private Boolean dom24;
    private Boolean dom25;
    private Boolean dom26;
    private Boolean dom27;
    private Boolean dom28;
    private Boolean dom29;
    private Boolean dom30;
    private Boolean dom31;
    /**
     * Separate from dom31: setting dom31 does not set domLast, and setting domLast does not set
     * dom31.
     */
    private Boolean domLast;
    /**
     * The seven dow flags run from MON to SUN in that order and are followed by dowLast; like the
     * dom flags, each is independent and nullable.
     */
    private Boolean dowMON;
    private Boolean dowTUE;
    private Boolean dowWED;
    private Boolean dowTHU;
    private Boolean dowFRI;
    private Boolean dowSAT;
    private Boolean dowSUN;
    private Boolean dowLast;
    /**
     * Twelve moy flags, JAN through DEC; nothing checks that at least one of them is set.
     */
    private Boolean moyJAN;
    private Boolean moyFEB;
    private Boolean moyMAR;
    private Boolean moyAPR;
    private Boolean moyMAY;
    private Boolean moyJUN;
    private Boolean moyJUL;
    private Boolean moyAUG;
    private Boolean moySEP;
    private Boolean moyOCT;
    private Boolean moyNOV;
    private Boolean moyDEC;
    /**
     * A second Long identifier declared in this class; getId and setId touch only this field,
     * never scheduleId.
     */
    private Long id;
    /**
     * setCreationTime stores this value, but no getter for it is declared in this class.
     */
    private Date creationTime;

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getActivateDate() {
        return activateDate;
    }

    public void setActivateDate(Date activateDate) {
        this.activateDate = activateDate;
    }

    public String getCronSpec() {
        return cronSpec;
    }

    public void setCronSpec(String cronSpec) {
        this.cronSpec = cronSpec;
    }

    public Integer getDay() {
        return day;
    }

    /**
     * Independent of the dom flags: setting day to 15 does not set dom15, and setting dom15 does
     * not change day.
     */
    public void setDay(Integer day) {
        this.day = day;
    }

    public Date getDeactivateDate() {
        return deactivateDate;
    }

    public void setDeactivateDate(Date deactivateDate) {
        this.deactivateDate = deactivateDate;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public Integer getMonth() {
        return month;
    }

    /**
     * Independent of the moy flags: setting month to 3 does not set moyMAR, and setting moyMAR
     * does not change month.
     */
    public void setMonth(Integer month) {
        this.month = month;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getTodHour() {
        return todHour;
    }

    /**
     * Accepts null, which clears the hour without touching the minute or second.
     */
    public void setTodHour(Integer todHour) {
        this.todHour = todHour;
    }

    public Integer getTodMinute() {
        return todMinute;
    }

    public void setTodMinute(Integer todMinute) {
        this.todMinute = todMinute;
    }

    public Integer getTodSecond() {
        return todSecond;
    }

    public void setTodSecond(Integer todSecond) {
        this.todSecond = todSecond;
    }

    public Integer getYear() {
        return year;
    }

    /**
     * No range check: a two-digit value such as 24 is stored as 24 and is not expanded to a full
     * year.
     */
    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * Returns the boxed value as stored, which may be null; every dom, dow and moy getter below
     * behaves the same way, so callers should compare with Boolean.TRUE rather than unbox.
     */
    public Boolean getDom1() {
        return dom1;
    }

    public void setDom1(Boolean dom1) {
        this.dom1 = dom1;
    }

    public Boolean getDom2() {
        return dom2;
    }

    public void setDom2(Boolean dom2) {
        this.dom2 = dom2;
    }

    public Boolean getDom3() {
        return dom3;
    }

    public void setDom3(Boolean dom3) {
        this.dom3 = dom3;
    }

    public Boolean getDom4() {
        return dom4;
    }

    public void setDom4(Boolean dom4) {
        this.dom4 = dom4;
    }

    public Boolean getDom5() {
        return dom5;
    }

    public void setDom5(Boolean dom5) {
        this.dom5 = dom5;
    }

    public Boolean getDom6() {
        return dom6;
    }

    public void setDom6(Boolean dom6) {
        this.dom6 = dom6;
    }

    public Boolean getDom7() {
        return dom7;
    }

    public void setDom7(Boolean dom7) {
        this.dom7 = dom7;
    }

    public Boolean getDom8() {
        return dom8;
    }

    public void setDom8(Boolean dom8) {
        this.dom8 = dom8;
    }

    public Boolean getDom9() {
        return dom9;
    }

    public void setDom9(Boolean dom9) {
        this.dom9 = dom9;
    }

    public Boolean getDom10() {
        return dom10;
    }

    public void setDom10(Boolean dom10) {
        this.dom10 = dom10;
    }

    public Boolean getDom11() {
        return dom11;
    }

    public void setDom11(Boolean dom11) {
        this.dom11 = dom11;
    }

    public Boolean getDom12() {
        return dom12;
    }

    public void setDom12(Boolean dom12) {
        this.dom12 = dom12;
    }

    public Boolean getDom13() {
        return dom13;
    }

    public void setDom13(Boolean dom13) {
        this.dom13 = dom13;
    }

    public Boolean getDom14() {
        return dom14;
    }

    public void setDom14(Boolean dom14) {
        this.dom14 = dom14;
    }

    public Boolean getDom15() {
        return dom15;
    }

    public void setDom15(Boolean dom15) {
        this.dom15 = dom15;
    }

    public Boolean getDom16() {
        return dom16;
    }

    public void setDom16(Boolean dom16) {
        this.dom16 = dom16;
    }

    public Boolean getDom17() {
        return dom17;
    }

    public void setDom17(Boolean dom17) {
        this.dom17 = dom17;
    }

    public Boolean getDom18() {
        return dom18;
    }

    public void setDom18(Boolean dom18) {
        this.dom18 = dom18;
    }

    public Boolean getDom19() {
        return dom19;
    }

    public void setDom19(Boolean dom19) {
        this.dom19 = dom19;
    }

    public Boolean getDom20() {
        return dom20;
    }

    public void setDom20(Boolean dom20) {
        this.dom20 = dom20;
    }

    public Boolean getDom21() {
        return dom21;
    }

    public void setDom21(Boolean dom21) {
        this.dom21 = dom21;
    }

    public Boolean getDom22() {
        return dom22;
    }

    public void setDom22(Boolean dom22) {
        this.dom22 = dom22;
    }

    public Boolean getDom23() {
        return dom23;
    }

    public void setDom23(Boolean dom23) {
        this.dom23 = dom23;
    }

    public Boolean getDom24() {
        return dom24;
    }

    public void setDom24(Boolean dom24) {
        this.dom24 = dom24;
    }

    public Boolean getDom25() {
        return dom25;
    }

    public void setDom25(Boolean dom25) {
        this.dom25 = dom25;
    }

    public Boolean getDom26() {
        return dom26;
    }

    public void setDom26(Boolean dom26) {
        this.dom26 = dom26;
    }

    public Boolean getDom27() {
        return dom27;
    }

    public void setDom27(Boolean dom27) {
        this.dom27 = dom27;
    }

    public Boolean getDom28() {
        return dom28;
    }

    public void setDom28(Boolean dom28) {
        this.dom28 = dom28;
    }

    public Boolean getDom29() {
        return dom29;
    }

    public void setDom29(Boolean dom29) {
        this.dom29 = dom29;
    }

    public Boolean getDom30() {
        return dom30;
    }

    public void setDom30(Boolean dom30) {
        this.dom30 = dom30;
    }

    public Boolean getDom31() {
        return dom31;
    }

    public void setDom31(Boolean dom31) {
        this.dom31 = dom31;
    }

    /**
     * A reader must query this getter separately from getDom31, because the two values are
     * unrelated here.
     */
    public Boolean getDomLast() {
        return domLast;
    }

    public void setDomLast(Boolean domLast) {
        this.domLast = domLast;
    }

    public Boolean getDowMON() {
        return dowMON;
    }

    public void setDowMON(Boolean dowMON) {
        this.dowMON = dowMON;
    }

    public Boolean getDowTUE() {
        return dowTUE;
    }

    public void setDowTUE(Boolean dowTUE) {
        this.dowTUE = dowTUE;
    }

    public Boolean getDowWED() {
        return dowWED;
    }

    public void setDowWED(Boolean dowWED) {
        this.dowWED = dowWED;
    }

    public Boolean getDowTHU() {
        return dowTHU;
    }

    public void setDowTHU(Boolean dowTHU) {
        this.dowTHU = dowTHU;
    }

    public Boolean getDowFRI() {
        return dowFRI;
    }

    public void setDowFRI(Boolean dowFRI) {
        this.dowFRI = dowFRI;
    }

    public Boolean getDowSAT() {
        return dowSAT;
    }

    public void setDowSAT(Boolean dowSAT) {
        this.dowSAT = dowSAT;
    }

    public Boolean getDowSUN() {
        return dowSUN;
    }

    public void setDowSUN(Boolean dowSUN) {
        this.dowSUN = dowSUN;
    }

    /**
     * Independent of the seven weekday getters above; reading them does not take this value into
     * account.
     */
    public Boolean getDowLast() {
        return dowLast;
    }

    public void setDowLast(Boolean dowLast) {
        this.dowLast = dowLast;
    }

    public Boolean getMoyJAN() {
        return moyJAN;
    }

    public void setMoyJAN(Boolean moyJAN) {
        this.moyJAN = moyJAN;
    }

    public Boolean getMoyFEB() {
        return moyFEB;
    }

    public void setMoyFEB(Boolean moyFEB) {
        this.moyFEB = moyFEB;
    }

    public Boolean getMoyMAR() {
        return moyMAR;
    }

    public void setMoyMAR(Boolean moyMAR) {
        this.moyMAR = moyMAR;
    }

    public Boolean getMoyAPR() {
        return moyAPR;
    }

    public void setMoyAPR(Boolean moyAPR) {
        this.moyAPR = moyAPR;
    }

    public Boolean getMoyMAY() {
        return moyMAY;
    }

    public void setMoyMAY(Boolean moyMAY) {
        this.moyMAY = moyMAY;
    }

    public Boolean getMoyJUN() {
        return moyJUN;
    }

    public void setMoyJUN(Boolean moyJUN) {
        this.moyJUN = moyJUN;
    }

    public Boolean getMoyJUL() {
        return moyJUL;
    }

    public void setMoyJUL(Boolean moyJUL) {
        this.moyJUL = moyJUL;
    }

    public Boolean getMoyAUG() {
        return moyAUG;
    }

    public void setMoyAUG(Boolean moyAUG) {
        this.moyAUG = moyAUG;
    }

    public Boolean getMoySEP() {
        return moySEP;
    }

    public void setMoySEP(Boolean moySEP) {
        this.moySEP = moySEP;
    }

    public Boolean getMoyOCT() {
        return moyOCT;
    }

    public void setMoyOCT(Boolean moyOCT) {
        this.moyOCT = moyOCT;
    }

    public Boolean getMoyNOV() {
        return moyNOV;
    }

    public void setMoyNOV(Boolean moyNOV) {
        this.moyNOV = moyNOV;
    }

    public Boolean getMoyDEC() {
        return moyDEC;
    }

    public void setMoyDEC(Boolean moyDEC) {
        this.moyDEC = moyDEC;
    }

    /**
     * Returns this class's id field, not scheduleId.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}
