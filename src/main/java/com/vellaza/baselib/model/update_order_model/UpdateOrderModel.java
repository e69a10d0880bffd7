package com.vellaza.baselib.model.update_order_model;

/**
 * Gson model of an ApiService request that no screen of this tree sends.
 */
public class UpdateOrderModel {
}
