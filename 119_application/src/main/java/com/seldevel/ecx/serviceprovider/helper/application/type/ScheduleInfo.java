/*
 * Plain mutable holder for a schedule: a top-level frequency (daily, weekly or monthly, with a
 * repeat interval and per-day flag lists), a nested within-day frequency, and an activation time.
 * It only stores what callers set. Nothing here validates the values or ties the chosen type to
 * the fields that get used.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

public class ScheduleInfo {

  /**
   * Null until setFrequency is called, and each getter returns whatever was last set, including
   * null.
   */
  private ScheduleFrequency frequency;
  private DailyFrequency dailyFrequency;
  /**
   * Kept as a raw long with no unit or conversion applied here, and 0 until set.
   */
  private long activationTime;

  public ScheduleFrequency getFrequency() {
    return frequency;
  }

  public void setFrequency(ScheduleFrequency frequency) {
    this.frequency = frequency;
  }

  public DailyFrequency getDailyFrequency() {
    return dailyFrequency;
  }

  public void setDailyFrequency(DailyFrequency dailyFrequency) {
    this.dailyFrequency = dailyFrequency;
  }

  public long getActivationTime() {
    return activationTime;
  }

  public void setActivationTime(long activationTime) {
    this.activationTime = activationTime;
  }

  public static class ScheduleFrequency {
    private ScheduleType type;
    private int occursEvery;
    /**
     * The setter stores the caller's list reference and the getter hands back that same reference,
     * so later changes to the list show through this object.
     */
    private List<Boolean> daysOfWeek;
    private List<Boolean> daysOfMonth;

    public ScheduleType getType() {
      return type;
    }

    public void setType(ScheduleType type) {
      this.type = type;
    }

    public int getOccursEvery() {
      return occursEvery;
    }

    public void setOccursEvery(int occursEvery) {
      this.occursEvery = occursEvery;
    }

    public List<Boolean> getDaysOfWeek() {
      return daysOfWeek;
    }

    public void setDaysOfWeek(List<Boolean> daysOfWeek) {
      this.daysOfWeek = daysOfWeek;
    }

    public List<Boolean> getDaysOfMonth() {
      return daysOfMonth;
    }

    public void setDaysOfMonth(List<Boolean> daysOfMonth) {
      this.daysOfMonth = daysOfMonth;
    }
  }

  /**
   * Top-level cadence selected through ScheduleFrequency.type.
   */
  public static enum ScheduleType {
    DAILY,
    WEEKLY,
    MONTHLY
  }

  public static class DailyFrequency {
    private DailyFrequencyType dailyFrequencyType;
    /**
     * occurOnceAt, occursEvery, startAt and endAt are independent fields, and nothing here checks
     * them against the DailyFrequencyType or checks that startAt comes before endAt.
     */
    private long occurOnceAt;
    private int occursEvery;
    private long startAt;
    private long endAt;

    /**
     * Bean-style tools derive the property name dailyFrequecyType from this accessor pair, not the
     * field name dailyFrequencyType.
     */
    public DailyFrequencyType getDailyFrequecyType() {
      return this.dailyFrequencyType;
    }

    public void setDailyFrequecyType(DailyFrequencyType dailyFrequecyType) {
      this.dailyFrequencyType = dailyFrequecyType;
    }

    public long getOccurOnceAt() {
      return occurOnceAt;
    }

    public void setOccurOnceAt(long occurOnceAt) {
      this.occurOnceAt = occurOnceAt;
    }

    public int getOccursEvery() {
      return this.occursEvery;
    }

    public void setOccursEvery(int occursEvery) {
      this.occursEvery = occursEvery;
    }

    public long getStartAt() {
      return this.startAt;
    }

    public void setStartAt(long startAt) {
      this.startAt = startAt;
    }

    public long getEndAt() {
      return this.endAt;
    }

    public void setEndAt(long endAt) {
      this.endAt = endAt;
    }
  }

  /**
   * Within-day repetition kind held by DailyFrequency.dailyFrequencyType.
   */
  public static enum DailyFrequencyType {

    ONCE,
    HOURLY,
    MINUTELY

  }
}
