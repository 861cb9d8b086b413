/*
 * Describes one collection category, with its id, name and type strings, together with a list of
 * PropInfo property entries. The property list is created empty and handed out through its getter,
 * so entries are added to it in place. Each PropInfo keeps its options in a map that preserves
 * insertion order, and getPropList turns that map into a list of option keys in the same order.
 */
package com.ellaza.filedwork.model.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class CollectInfoBean {

    private String classifyId;
    private String classifyName;
    private String obType;
    private String mutilSelectOptions;
    private String propertyName;

    /**
     * Created empty and never replaced; getPropsList returns this same list, so callers add or
     * remove entries on it directly.
     */
    private ArrayList<PropInfo> propsArrayList = new ArrayList<>();

    public ArrayList<PropInfo> getPropsList() {
        return propsArrayList;
    }

    public String getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public String getObType() {
        return obType;
    }

    public void setObType(String obType) {
        this.obType = obType;
    }

    public String getMutilSelectOptions() {
        return mutilSelectOptions;
    }

    public void setMutilSelectOptions(String mutilSelectOptions) {
        this.mutilSelectOptions = mutilSelectOptions;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing CollectInfoBean. There is no
     * setter for the option map, so options go in through the map returned by
     * getMutilSelectOptions.
     */
    public class PropInfo {
        private String obType;
        private String propertyName;
        private String voType;
        private String unite;
        private String inputIdName;

        /**
         * A LinkedHashMap keeps keys in insertion order, which getPropList relies on to return
         * them in the order they were added.
         */
        private LinkedHashMap<String, String> mutilSelectOptions = new LinkedHashMap<>();

        public String getUnite() {
            return unite;
        }

        public void setUnite(String unite) {
            this.unite = unite;
        }

        public String getVoType() {
            return voType;
        }

        public void setVoType(String voType) {
            this.voType = voType;
        }

        public String getInputIdName() {
            return inputIdName;
        }

        public LinkedHashMap<String, String> getMutilSelectOptions() {
            return mutilSelectOptions;
        }

        /**
         * Copies the option keys into a new list in insertion order; e.g. keys put as "A", "B",
         * "C" give ["A", "B", "C"]. An empty map gives an empty list, and later changes to the map
         * do not affect a list already returned.
         */
        public ArrayList getPropList() {
            ArrayList<String> list = new ArrayList<>();
            if (!mutilSelectOptions.isEmpty()) {
                Set<String> keySet = mutilSelectOptions.keySet();
                for (String key : keySet) {
                    list.add(key);
                }
                return list;
            }
            return list;
        }

        public void setInputIdName(String inputIdName) {
            this.inputIdName = inputIdName;
        }

        public String getObType() {
            return obType;
        }

        public void setObType(String obType) {
            this.obType = obType;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public void setPropertyName(String propertyName) {
            this.propertyName = propertyName;
        }
    }
}
