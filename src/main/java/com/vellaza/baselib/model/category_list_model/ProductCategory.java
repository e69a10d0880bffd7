package com.vellaza.baselib.model.category_list_model;

/**
 * A product category; the summary screen and its adapter only hand it on to the product detail.
 */
public class ProductCategory {
}
