/*
 * Parses the reply to an order request via Gson, with the created order under "response" or the
 * rejected fields under "errors".
 */
package com.melranor.api.responses;

import com.google.gson.annotations.SerializedName;
import com.melranor.api.serializable_items.checkout.NewOrder;
import com.melranor.cabinet_api.models.error.Error;

import java.util.List;

/**
 * {"response": NewOrder} on success, {"errors": [...]} when fields were rejected.
 */
public class NewOrderResponse extends PrimitiveResponse {
    @SerializedName("response")
    public NewOrder order;
    @SerializedName("errors")
    private List<Error> errors;

    /**
     * Null when the reply had no "errors" key.
     */
    public List<Error> getErrors() {
        return errors;
    }
}
