/*
 * Immutable extra block holding only a region id, with no getters.
 */
package com.melranor.api.method_parameters;

public class GetItemParamExtra {
    private final String regionId;

    public GetItemParamExtra(String regionId) {
        this.regionId = regionId;
    }
}
