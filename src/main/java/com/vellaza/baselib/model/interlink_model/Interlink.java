package com.vellaza.baselib.model.interlink_model;

/**
 * Gson model; its members come with the screens that read them.
 */
public class Interlink {
}
