package com.melranor.cabinet_api.models.error;

import com.google.gson.annotations.SerializedName;
import com.melranor.cabinet_api.models.response.ResponseStatus;

/**
 * Matches the JSON shape {"status": ..., "data": {"errorMessage": ...}}, so it can be parsed from
 * a response or built locally.
 */
public class CabinetError {
    /**
     * класс для хранения ошибки: статус и текст сообщения
     * */
    @SerializedName("status")
    private ResponseStatus status;

    @SerializedName("data")
    private Data data;

    /**
     * конструктор класса
     * */
    public CabinetError(ResponseStatus status, String message) {
        this.status = status;
        data = new Data(message);
    }

    /**
     * возвращает текстовое сообщение ошибки
     * */
    public String getMessage() {
        return data.errorMessage;
    }

    /**
     * возвращает статус ошибки
     * */
    public ResponseStatus getStatus() {
        return status;
    }

    /**
     * The nested object keeps the message under data.errorMessage rather than at the top level.
     */
    private class Data {
        /**
         * класс, хранящий в себе сообщение об ошибке
         * */
        @SerializedName("errorMessage")
        String errorMessage;

        Data(String errorMessage) {
            this.errorMessage = errorMessage;
        }

    }
}
