/*
 * Declares no fields of its own beyond those of BaseResponseItem.
 */
package com.melranor.api.responses;

public class PushResponse extends BaseResponseItem {
}
