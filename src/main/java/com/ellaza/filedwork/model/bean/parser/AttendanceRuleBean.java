/*
 * Models an attendance-rule response: a result flag, message and id wrap one AttendRuleData. That
 * holds the rule's name, type, time mode, check-in and check-out strings, the integer settings
 * precision, belate and leaveEarly, two photo flags and a list of LocalData locations. Each
 * LocalData describes one location by locate, region, geometry text, address, name, an enable flag
 * and a check precision. All values are stored and returned through accessors, with no validation
 * or derived state.
 */
package com.ellaza.filedwork.model.bean.parser;

import java.util.List;

public class AttendanceRuleBean {
    /**
     * Null until setData is called, so a chain such as getData().getLocates() needs both data and
     * locates to have been set.
     */
    private AttendRuleData data;
    private String id;
    private String message;
    private boolean result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public AttendRuleData getData() {
        return data;
    }

    public void setData(AttendRuleData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing AttendanceRuleBean.
     */
    public class AttendRuleData {

        private String name;

        private String calendarCardName;
        private String type;
        private String timeMode;
        /**
         * Check-in and check-out are kept as strings, unlike the integer settings below, so any
         * time arithmetic needs them parsed first.
         */
        private String checkin;
        private String checkout;
        /**
         * Unset int fields stay 0, so a 0 here cannot be told apart from a value that was never
         * set.
         */
        private int precision;
        private int belate;
        private int leaveEarly;
        private String companyName;
        private String workInterval;
        /**
         * Stored and returned as given; it may be null or empty.
         */
        private List<LocalData> locates;
        /**
         * The photo flags are ints rather than booleans, and nothing here fixes which values mean
         * a photo is required.
         */
        private int isCheckinTakePhoto;
        private int isCheckoutTakePhoto;

        public int getIsCheckinTakePhoto() {
            return isCheckinTakePhoto;
        }

        public void setIsCheckinTakePhoto(int isCheckinTakePhoto) {
            this.isCheckinTakePhoto = isCheckinTakePhoto;
        }

        public int getIsCheckoutTakePhoto() {
            return isCheckoutTakePhoto;
        }

        public void setIsCheckoutTakePhoto(int isCheckoutTakePhoto) {
            this.isCheckoutTakePhoto = isCheckoutTakePhoto;
        }

        public String getCalendarCardName() {
            return calendarCardName;
        }

        public void setCalendarCardName(String calendarCardName) {
            this.calendarCardName = calendarCardName;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getWorkInterval() {
            return workInterval;
        }

        public void setWorkInterval(String workInterval) {
            this.workInterval = workInterval;
        }

        public String getTimeMode() {
            return timeMode;
        }

        public void setTimeMode(String timeMode) {
            this.timeMode = timeMode;
        }

        public String getCheckin() {
            return checkin;
        }

        public void setCheckin(String checkin) {
            this.checkin = checkin;
        }

        public int getPrecision() {
            return precision;
        }

        public void setPrecision(int precision) {
            this.precision = precision;
        }

        public int getLeaveEarly() {
            return leaveEarly;
        }

        public void setLeaveEarly(int leaveEarly) {
            this.leaveEarly = leaveEarly;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getBelate() {
            return belate;
        }

        public void setBelate(int belate) {
            this.belate = belate;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCheckout() {
            return checkout;
        }

        public void setCheckout(String checkout) {
            this.checkout = checkout;
        }

        public List<LocalData> getLocates() {
            return locates;
        }

        public void setLocates(List<LocalData> locates) {
            this.locates = locates;
        }
    }

    /**
     * LocalData is a sibling of AttendRuleData inside AttendanceRuleBean, not nested in it, so
     * creating one needs an AttendanceRuleBean instance.
     */
    public class LocalData {
        public String getLocate() {
            return locate;
        }

        private String locate;
        private String region;
        /**
         * isEnable is an int flag whose meaning is not defined here; unset it reads 0.
         */
        private int isEnable;
        private String geoText;
        private String address;
        private String name;
        /**
         * Stored as a float, while setCheckPrecision takes an int that is widened on assignment,
         * e.g. 50 is kept as 50.0f, so a fractional value cannot be passed in through that setter.
         */
        private float checkPrecision;

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public int getIsEnable() {
            return isEnable;
        }

        public void setIsEnable(int isEnable) {
            this.isEnable = isEnable;
        }

        public String getGeoText() {
            return geoText;
        }

        public void setGeoText(String geoText) {
            this.geoText = geoText;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setLocate(String locate) {
            this.locate = locate;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getCheckPrecision() {
            return checkPrecision;
        }

        public void setCheckPrecision(int checkPrecision) {
            this.checkPrecision = checkPrecision;
        }
    }
}
