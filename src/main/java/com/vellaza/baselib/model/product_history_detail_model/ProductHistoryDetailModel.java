package com.vellaza.baselib.model.product_history_detail_model;

/**
 * Gson model of an ApiService response that no screen of this tree reads.
 */
public class ProductHistoryDetailModel {
}
