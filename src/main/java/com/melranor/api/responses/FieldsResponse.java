/*
 * Carries a list of form fields; getFields returns it as is, which may be null.
 */
package com.melranor.api.responses;

import com.melranor.api.serializable_items.Field;

import java.util.List;

public class FieldsResponse extends BaseResponseItem {
    private List<Field> fields;

    public List<Field> getFields() {
        return fields;
    }
}
