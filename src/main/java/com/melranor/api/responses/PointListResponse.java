/*
 * Carries a list of points, each with geometry and properties.
 */
package com.melranor.api.responses;

import com.melranor.api.serializable_items.points.Point;

import java.util.List;

public class PointListResponse extends BaseResponseItem {
    public List<Point> points;
}
