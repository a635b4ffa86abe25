/*
 * Maps ids 0 and 1 to SimpleDateFormat hour patterns, 24-hour "HH" or 12-hour "hh"; getById
 * returns null for any other id.
 */
package com.torbelor.tsmviews.timeformats;

public enum HourFormatEnum {
    HOURS_24(0,"HH"),
    HOURS_12(1,"hh");

    public int id;
    public String timeFormat;

    HourFormatEnum(int id, String timeFormat){
        this.id=id;
        this.timeFormat=timeFormat;
    }

    public static HourFormatEnum getById(int id){
        for (HourFormatEnum mType:values()){
            if (mType.id==id){
                return mType;
            }
        }
        return null;
    }
}
