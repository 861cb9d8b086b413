/*
 * Models a response that carries a single collection category directly as its data, rather than
 * the classifyMeta list that CollectClassifyBean wraps. Its CollectClassifySubBean, PropInfo,
 * SelectOption and ValidatesInfo have the same fields as the types of those names in
 * CollectClassifyBean, but they are separate classes, so an object of one cannot be passed where
 * the other is expected. PropInfo here has only the value-list helper, with no id list or
 * id-to-value map. Every nested type is a non-static inner class tied to an enclosing instance.
 */
package com.ellaza.filedwork.model.bean.parser;

import java.util.ArrayList;
import java.util.List;

public class CollectClassifyOnceBean {
    /**
     * Null until setData is called, so reading the category's props or validates needs data to
     * have been set first.
     */
    private CollectClassifySubBean data;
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

    public CollectClassifySubBean getData() {
        return data;
    }

    public void setData(CollectClassifySubBean data) {
        this.data = data;
    }

    public class CollectClassifySubBean {
        private String classifyId;
        private String classifyName;
        private List<PropInfo> props;
        private String obType;
        /**
         * A single string at category level, unlike PropInfo's field of the same name, which is a
         * list of SelectOption.
         */
        private String mutilSelectOptions;
        private String propertyName;
        /**
         * Each ValidatesInfo pairs a voType string with an untyped list.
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

        public class PropInfo {
            private String obType;
            private String propertyName;
            private String inputIdName;
            /**
             * Both flags are strings rather than booleans, so any test on them compares text.
             */
            private String isMustInput;
            private String isMutilSelect;
            private String unite;
            private String validate;
            /**
             * Null until set; getPropList calls isEmpty on it, so it must hold a list, though an
             * empty one is fine.
             */
            private List<SelectOption> mutilSelectOptions;

            public String getValidate() {
                return validate;
            }

            public void setValidate(String validate) {
                this.validate = validate;
            }

            public String getIsMutilSelect() {
                return isMutilSelect;
            }

            public void setIsMutilSelect(String isMutilSelect) {
                this.isMutilSelect = isMutilSelect;
            }

            public List<SelectOption> getMutilSelectOptions() {
                return mutilSelectOptions;
            }

            public void setMutilSelectOptions(List<SelectOption> mutilSelectOptions) {
                this.mutilSelectOptions = mutilSelectOptions;
            }

            /**
             * Collects each option's selectValue in list order; e.g. options "Small" then "Large"
             * give ["Small", "Large"], and an empty option list gives an empty result.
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

            public String getIsMustInput() {
                return isMustInput;
            }

            public void setIsMustInput(String isMustInput) {
                this.isMustInput = isMustInput;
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

        /**
         * Pairs an option's metatypeId with its selectValue; only selectValue is read by
         * getPropList here.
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
             * cast before use.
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
