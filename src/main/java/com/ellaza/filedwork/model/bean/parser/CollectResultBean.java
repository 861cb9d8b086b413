/*
 * Models a response listing collected records: a result flag, message and id wrap
 * CollectResultData, which holds a count and a list of CollectData records. Each record carries a
 * geo id, creation time, geometry text, status, responsible person's name, geo name and category
 * name, all kept as strings. Values are stored and returned through plain accessors, with no
 * parsing or checks.
 */
package com.ellaza.filedwork.model.bean.parser;

import java.util.List;

public class CollectResultBean {
    private CollectResultData data;

    private String id;

    private String message;

    private boolean result;

    public CollectResultData getData() {
        return data;
    }

    public void setData(CollectResultData data) {
        this.data = data;
    }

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

    public class CollectResultData {
        /**
         * Kept as a string and set separately from the record list, so nothing here ties it to
         * result.size().
         */
        private String count;
        /**
         * This result is the list of records, distinct from the boolean result flag on the outer
         * CollectResultBean.
         */
        private List<CollectData> result;

        public List<CollectData> getResult() {
            return result;
        }

        public void setResult(List<CollectData> result) {
            this.result = result;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }

    /**
     * CollectData is a sibling of CollectResultData inside CollectResultBean, so creating one
     * needs a CollectResultBean instance.
     */
    public class CollectData {

        private String geoId;
        /**
         * createTime and geoStatus are kept as raw strings, so any sorting by time or test of
         * status needs them parsed or compared as text.
         */
        private String createTime;
        private String geoText;
        private String geoStatus;
        private String responsibleName;
        private String geoName;
        private String classifyName;

        public String getGeoId() {
            return geoId;
        }

        public void setGeoId(String geoId) {
            this.geoId = geoId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getGeoText() {
            return geoText;
        }

        public void setGeoText(String geoText) {
            this.geoText = geoText;
        }

        public String getGeoStatus() {
            return geoStatus;
        }

        public void setGeoStatus(String geoStatus) {
            this.geoStatus = geoStatus;
        }

        public String getResponsibleName() {
            return responsibleName;
        }

        public void setResponsibleName(String responsibleName) {
            this.responsibleName = responsibleName;
        }

        public String getGeoName() {
            return geoName;
        }

        public void setGeoName(String geoName) {
            this.geoName = geoName;
        }

        public String getClassifyName() {
            return classifyName;
        }

        public void setClassifyName(String classifyName) {
            this.classifyName = classifyName;
        }
    }
}
