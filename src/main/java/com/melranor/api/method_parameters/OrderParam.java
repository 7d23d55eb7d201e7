/*
 * Immutable order body that combines the region, the user's order and a location, each stored as
 * passed with no getters or null checks.
 */
package com.melranor.api.method_parameters;

import com.melranor.api.serializable_items.Region;
import com.melranor.api.serializable_items.regions.LocationParam;

public class OrderParam {
    private final Region region;
    private final UserOrder order;
    private final LocationParam location;

    public OrderParam(Region region, UserOrder order, LocationParam location) {
        this.region = region;
        this.order = order;
        this.location = location;
    }
}
