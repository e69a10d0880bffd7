package com.vellaza.baselib.model.create_order_model;

/**
 * Gson model of an ApiService response that no screen of this tree reads.
 */
public class CreateOrderModel {
}
