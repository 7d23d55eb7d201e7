package com.melranor.cabinet_api.models.response;

import java.io.Serializable;

/**
 * Personal discount as a fraction (0.1 = 10 %); embedded in CabinetProfileResponse as column
 * "value".
 */
public class Discount implements Serializable {
    private Double value;

    public Discount(Double value) {
        this.value = value;
    }

    public Double getValue() {
        return value;
    }
}
