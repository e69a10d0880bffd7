package com.vellaza.baselib.model.category_list_model;

/**
 * Gson model of an ApiService response that no screen of this tree reads.
 */
public class CategoryListModel {
}
