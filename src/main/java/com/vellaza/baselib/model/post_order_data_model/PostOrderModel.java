package com.vellaza.baselib.model.post_order_data_model;

/**
 * Gson model of an ApiService request that no screen of this tree sends.
 */
public class PostOrderModel {
}
