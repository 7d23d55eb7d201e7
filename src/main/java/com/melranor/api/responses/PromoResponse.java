package com.melranor.api.responses;

import com.google.gson.annotations.SerializedName;
import com.melranor.api.method_parameters.UserOrder;

/**
 * The order repriced with the promo code: {"response": UserOrder}.
 */
public class PromoResponse extends PrimitiveResponse {
    @SerializedName("response")
    private UserOrder userOrder;

    public UserOrder getUserOrder() {
        return userOrder;
    }
}
