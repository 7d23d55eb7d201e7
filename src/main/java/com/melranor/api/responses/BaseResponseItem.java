package com.melranor.api.responses;

/**
 * Common type of the payloads carried by BaseResponse.
 */
public class BaseResponseItem {
}
