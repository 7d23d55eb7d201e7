/*
 * Carries the offered delivery methods; getMethods never returns null, giving a new empty list
 * when none were set.
 */
package com.melranor.api.responses;

import com.melranor.api.serializable_items.checkout.DeliveryMethod;

import java.util.ArrayList;
import java.util.List;

public class DeliveryMethodsResponse extends BaseResponseItem {
    private List<DeliveryMethod> methods;

    public List<DeliveryMethod> getMethods() {
        return methods != null ? methods : new ArrayList<>();
    }
}
