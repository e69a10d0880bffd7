package com.vellaza.baselib.model.payment_credentail_model;

/**
 * Gson model of an ApiService response that no screen of this tree reads.
 */
public class PaymentCredentialModel {
}
