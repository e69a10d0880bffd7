package com.vellaza.baselib.model.notification_logger_model;

/**
 * Gson model of an ApiService request that no screen of this tree sends.
 */
public class NotificationPostParams {
}
