/*
 * Adds no fields, so only CabinetResponseData's error text is read.
 */
package com.melranor.cabinet_api.models.response;

public class CabinetEmptyResponse extends CabinetResponseData {
}
