package com.melranor.api.responses;

import com.melranor.api.serializable_items.Region;

import java.util.List;

/**
 * "regions" for the region lists, "region" for GetRegion.
 */
public class RegionResponse extends BaseResponseItem {
    public List<Region> regions;
    public Region region;
}
