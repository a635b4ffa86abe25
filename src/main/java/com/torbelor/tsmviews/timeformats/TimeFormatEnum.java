/*
 * Pairs ids 0 and 1 with hour-and-minute patterns, "HH:mm" or "hh:mm a" with marker; getById
 * searches linearly and returns null otherwise.
 */
package com.torbelor.tsmviews.timeformats;

public enum TimeFormatEnum {
    HOURS_24(0,"HH:mm"),
    HOURS_12(1,"hh:mm a");

    public int id;
    public String timeFormat;

    TimeFormatEnum(int id, String timeFormat){
        this.id=id;
        this.timeFormat=timeFormat;
    }

    public static TimeFormatEnum getById(int id){
        for (TimeFormatEnum mType:values()){
            if (mType.id==id){
                return mType;
            }
        }
        return null;
    }
}
