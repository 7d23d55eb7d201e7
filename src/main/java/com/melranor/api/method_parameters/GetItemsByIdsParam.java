/*
 * Immutable param block that keeps the id list it is given.
 */
package com.melranor.api.method_parameters;

import java.util.List;

public class GetItemsByIdsParam {
    private final List<String> ids;

    public GetItemsByIdsParam(List<String> ids) {
        this.ids = ids;
    }
}
