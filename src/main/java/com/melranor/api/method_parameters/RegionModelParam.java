/*
 * Immutable param block wrapping one region, stored as passed.
 */
package com.melranor.api.method_parameters;

import com.melranor.api.serializable_items.Region;

public class RegionModelParam {
    private final Region region;

    public RegionModelParam(Region region) {
        this.region = region;
    }
}
