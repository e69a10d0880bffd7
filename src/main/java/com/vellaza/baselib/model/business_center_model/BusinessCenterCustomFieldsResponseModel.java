package com.vellaza.baselib.model.business_center_model;

/**
 * Gson model of an ApiService response that no screen of this tree reads.
 */
public class BusinessCenterCustomFieldsResponseModel {
}
