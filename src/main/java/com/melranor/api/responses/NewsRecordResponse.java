package com.melranor.api.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One news record or article: {"response": {"id", "title", "image", "date", "text"}}; text is HTML.
 */
public class NewsRecordResponse extends PrimitiveResponse {
    @SerializedName("response")
    public Record record;

    public static class Record implements Serializable {
        public String id;
        public String title;
        public String image;
        public String date;
        public String text;
    }
}
