package com.melranor.cabinet_api.models.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serialized as {"fields": [...]}. The list is kept by reference, so later changes to it alter the
 * request body.
 */
public class CabinetChangeRequest implements Serializable {
    /**
     * класс - модель данных для отправки данных изменений профиля
     * */
    @SerializedName("fields")
    private List<RequestField> fields;

    /**
     * конструктор класса
     * */
    public CabinetChangeRequest(List<RequestField> fields) {
        this.fields = fields;
    }
}
