package com.melranor.cabinet_api;

/**
 * Address of the full cabinet profile: getBaseUrl() + getCabinetUrl().
 */
public interface CabinetUrlHolder {
    String getBaseUrl();
    String getCabinetUrl();
}
