package com.vellaza.baselib.model;

/**
 * Gson model; its members come with the screens that read them.
 */
public class BroadCastListModel {
}
