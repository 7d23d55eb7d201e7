/*
 * Immutable page request. For example, offset 20 and limit 10 ask for items 21 to 30 of the
 * region.
 */
package com.melranor.api.method_parameters;

public class PaginationParam {
    private final int offset;
    private final int limit;
    private final String regionId;

    public PaginationParam(int offset, int limit, String regionId) {
        this.offset = offset;
        this.limit = limit;
        this.regionId = regionId;
    }
}
