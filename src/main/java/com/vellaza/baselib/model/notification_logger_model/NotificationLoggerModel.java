package com.vellaza.baselib.model.notification_logger_model;

/**
 * Gson model of an ApiService response that no screen of this tree reads.
 */
public class NotificationLoggerModel {
}
