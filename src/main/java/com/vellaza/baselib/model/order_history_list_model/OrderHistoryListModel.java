package com.vellaza.baselib.model.order_history_list_model;

/**
 * Gson model of an ApiService response that no screen of this tree reads.
 */
public class OrderHistoryListModel {
}
