package com.melranor.api.method_parameters;

/**
 * Parameter of ApiClient.sendMessage, which nothing calls; it carries no members.
 */
public class SendMessageParam {
}
