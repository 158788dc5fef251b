package com.calvodex.servicedesk.framework.util;

/** Only the type of an unused field of TaskReqUtil. */
public class MessageUtil {
}
