package com.melranor.api.method_parameters;

import java.util.Map;

/**
 * A filled feedback form: field id to the text entered.
 */
public class ConfirmFormParam {
    private final String formId;
    private final Map<String, String> fields;

    public ConfirmFormParam(String formId, Map<String, String> fields) {
        this.formId = formId;
        this.fields = fields;
    }
}
