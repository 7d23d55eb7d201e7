package com.melranor.api.responses;

import com.google.gson.annotations.SerializedName;
import com.melranor.api.serializable_items.Field;

import java.util.List;

/**
 * The fields of a feedback form: {"response": [Field]} (a top-level "fields" list is read too).
 */
public class FeedbackResponse extends PrimitiveResponse {
    @SerializedName(value = "response", alternate = {"fields"})
    private List<Field> fields;

    public List<Field> getFields() {
        return fields;
    }
}
