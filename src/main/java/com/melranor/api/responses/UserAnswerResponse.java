package com.melranor.api.responses;

/**
 * Answer to a posted form: {"success": true}.
 */
public class UserAnswerResponse extends BaseResponseItem {
    public boolean success;
}
