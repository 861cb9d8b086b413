/*
 * Models a response of a result flag, a message and a map of attendance items keyed by string,
 * each item holding a check status, a work flag and a date kept as text. Fields are set and read
 * through plain accessors, with no checks or derived values.
 */
package com.ellaza.filedwork.model.bean.parser;

import java.util.Map;

public class AttendanceListBean {
    /**
     * The setter stores the given map itself and the getter returns it, so changes made through
     * getData show in this bean.
     */
    private Map<String, ItemInfo> data;
    private String message;
    private boolean result;

    public Map<String, ItemInfo> getData() {
        return data;
    }

    public void setData(Map<String, ItemInfo> data) {
        this.data = data;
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

    /**
     * Non-static inner class; checkStatus and isWork are plain ints whose meaning is not defined
     * here, and date stays unparsed text.
     */
    public class ItemInfo {
        private int checkStatus;
        private int isWork;
        private String date;

        public int getCheckStatus() {
            return checkStatus;
        }

        public void setCheckStatus(int checkStatus) {
            this.checkStatus = checkStatus;
        }

        public int getIsWork() {
            return isWork;
        }

        public void setIsWork(int isWork) {
            this.isWork = isWork;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
