package com.melranor.cabinet_api.models.response;

import com.google.gson.annotations.SerializedName;
import com.melranor.api.responses.OrderResponse;

import java.util.List;

/**
 * A page of the user's orders: {"orders": [Order], "total": n}, orders as in the shop's
 * order history.
 */
public class CabinetOrdersResponse extends CabinetResponseData {
    @SerializedName("orders")
    public List<OrderResponse.Order> orders;
    @SerializedName("total")
    public int total;
}
