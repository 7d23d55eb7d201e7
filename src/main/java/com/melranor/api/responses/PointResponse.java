/*
 * Parses one point from the reply's "response" key via Gson.
 */
package com.melranor.api.responses;

import com.google.gson.annotations.SerializedName;
import com.melranor.api.serializable_items.points.Point;

public class PointResponse extends PrimitiveResponse {
    @SerializedName("response")
    public Point point;
}
