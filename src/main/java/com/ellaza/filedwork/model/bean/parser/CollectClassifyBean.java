/*
 * Models a response listing collection categories: a result flag and message wrap CollectClassify,
 * whose classifyMeta list holds one CollectClassifySubBean per category. Each category carries its
 * id, name, type strings, a list of PropInfo properties and a list of ValidatesInfo entries. A
 * PropInfo keeps its options as SelectOption pairs of metatypeId and selectValue, and three
 * helpers turn that list into a value list, an id list or an id-to-value map. Every nested type is
 * a non-static inner class, so each instance belongs to an enclosing instance of its outer class.
 */
package com.ellaza.filedwork.model.bean.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectClassifyBean {
    private CollectClassify data;
    private String message;
    private boolean result;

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

    public CollectClassify getData() {
        return data;
    }

    public void setData(CollectClassify data) {
        this.data = data;
    }

    public class CollectClassify {
        /**
         * Stored and returned as given; it stays null until setClassifyMeta is called.
         */
        private List<CollectClassifySubBean> classifyMeta;

        public List<CollectClassifySubBean> getClassifyMeta() {
            return classifyMeta;
        }

        public void setClassifyMeta(List<CollectClassifySubBean> classifyMeta) {
            this.classifyMeta = classifyMeta;
        }
    }

    public class CollectClassifySubBean {
        private String classifyId;
        private String classifyName;
        private List<PropInfo> props;
        private String obType;
        /**
         * At category level mutilSelectOptions is a single string, while PropInfo has a field of
         * the same name that is a list of SelectOption.
         */
        private String mutilSelectOptions;
        private String propertyName;
        /**
         * Holds the category's ValidatesInfo entries, each a voType string with an untyped list.
         */
        private List<ValidatesInfo> validates;

        public List<ValidatesInfo> getValidates() {
            return validates;
        }

        public void setValidates(List<ValidatesInfo> validates) {
            this.validates = validates;
        }

        public List<PropInfo> getProps() {
            return props;
        }

        public void setProps(List<PropInfo> props) {
            this.props = props;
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
         * The flags isMutilSelect and isMustInput are strings, not booleans, so any test on them
         * compares text.
         */
        public class PropInfo {
            private String obType;
            private String propertyName;
            private String inputIdName;
            private String isMutilSelect;
            private String unite;
            private String isMustInput;
            private String validate;
            /**
             * Null until set; each of the three helpers below calls isEmpty on it first, so it
             * must hold a list, though an empty one is fine.
             */
            private List<SelectOption> mutilSelectOptions;

            public String getValidate() {
                return validate;
            }

            public void setValidate(String validate) {
                this.validate = validate;
            }

            public List<SelectOption> getMutilSelectOptions() {
                return mutilSelectOptions;
            }

            public void setMutilSelectOptions(List<SelectOption> mutilSelectOptions) {
                this.mutilSelectOptions = mutilSelectOptions;
            }

            /**
             * Returns each option's selectValue in list order; e.g. options (metatypeId "1",
             * "Red") and ("2", "Blue") give ["Red", "Blue"]. An empty option list gives an empty
             * result.
             */
            public ArrayList getPropList() {
                ArrayList<String> list = new ArrayList<>();
                if (!mutilSelectOptions.isEmpty()) {
                    for (SelectOption option : mutilSelectOptions) {
                        list.add(option.getSelectValue());
                    }
                    return list;
                }
                return list;
            }

            /**
             * Walks the options in the same order as getPropList but collects metatypeId, so index
             * i in both lists refers to the same option; the example above gives ["1", "2"].
             */
            public ArrayList getPropIdList() {
                ArrayList<String> list = new ArrayList<>();
                if (!mutilSelectOptions.isEmpty()) {
                    for (SelectOption option : mutilSelectOptions) {
                        list.add(option.getMetatypeId());
                    }
                    return list;
                }
                return list;
            }

            /**
             * Builds a HashMap from metatypeId to selectValue, e.g. {"1"="Red", "2"="Blue"}.
             * Option order is not kept, and if two options share a metatypeId only the later one's
             * value remains.
             */
            public Map<String, String> getPropIdValList() {
                Map<String, String> list = new HashMap<>();
                if (!mutilSelectOptions.isEmpty()) {
                    for (SelectOption option : mutilSelectOptions) {
                        list.put(option.getMetatypeId(), option.getSelectValue());
                    }
                    return list;
                }
                return list;
            }

            public String getIsMustInput() {
                return isMustInput;
            }

            public void setIsMustInput(String isMustInput) {
                this.isMustInput = isMustInput;
            }

            public String getUnite() {
                return unite;
            }

            public void setUnite(String unite) {
                this.unite = unite;
            }

            public String getInputIdName() {
                return inputIdName;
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

            public String getIsMutilSelect() {
                return isMutilSelect;
            }

            public void setIsMutilSelect(String isMutilSelect) {
                this.isMutilSelect = isMutilSelect;
            }
        }

        /**
         * One selectable option: metatypeId is the id that getPropIdList and the map keys use, and
         * selectValue is the value that getPropList returns.
         */
        public class SelectOption {
            private String metatypeId;
            private String selectValue;

            public String getMetatypeId() {
                return metatypeId;
            }

            public void setMetatypeId(String metatypeId) {
                this.metatypeId = metatypeId;
            }

            public String getSelectValue() {
                return selectValue;
            }

            public void setSelectValue(String selectValue) {
                this.selectValue = selectValue;
            }
        }

        public class ValidatesInfo {
            private String voType;
            /**
             * Typed as Object, so its shape depends on whoever sets it and callers must check or
             * cast before using it.
             */
            private Object list;

            public Object getList() {
                return list;
            }

            public void setList(Object list) {
                this.list = list;
            }

            public String getVoType() {
                return voType;
            }

            public void setVoType(String voType) {
                this.voType = voType;
            }
        }
    }
}
