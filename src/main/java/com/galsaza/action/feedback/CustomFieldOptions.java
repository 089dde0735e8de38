/*
 * Plain data holder for one feedback custom field, with an id, name, numeric field type, label,
 * placeholder and value. Each property has a setter and getter, except placeholder, which can be
 * set but not read back through this class.
 */
package com.galsaza.action.feedback;

public class CustomFieldOptions {
    private long id;
    private String name;
    private int fieldType;
    private String label;
    private String placeholder;
    private String value;

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public int getFieldType() {
        return this.fieldType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
