package com.melranor.api.serializable_items;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

/**
 * A checkout or feedback form field: {"id", "title", "type", "required", "multiline"}.
 */
public class Field implements Serializable {
    private String id;
    private String title;
    private Type type;
    private boolean required;
    private boolean multiline;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A missing or unknown type counts as plain text.
     */
    public Type getType() {
        return type == null ? Type.TEXT : type;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isMultiline() {
        return multiline;
    }

    public enum Type {
        @SerializedName("text")
        TEXT,
        @SerializedName("email")
        EMAIL,
        @SerializedName("phone")
        PHONE,
        @SerializedName("number")
        NUMBER,
        @SerializedName("place_id")
        PLACE_ID,
        @SerializedName("outpost_field")
        OUTPOST_FIELD;

        /**
         * The lower-case wire name, which CheckOutUtils compares with "email" and "phone".
         */
        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
