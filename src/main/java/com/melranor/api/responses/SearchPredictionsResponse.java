/*
 * Parses grouped search suggestions from "response" via Gson; getResponse never returns null,
 * giving a new empty list when the key was missing.
 */
package com.melranor.api.responses;

import com.google.gson.annotations.SerializedName;
import com.melranor.api.serializable_items.search.SearchPredictions;

import java.util.ArrayList;
import java.util.List;

public class SearchPredictionsResponse extends PrimitiveResponse {
    @SerializedName("response")
    private List<SearchPredictions> response;

    public List<SearchPredictions> getResponse() {
        return response != null ? response : new ArrayList<>();
    }
}
