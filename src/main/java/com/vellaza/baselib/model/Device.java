package com.vellaza.baselib.model;

/**
 * Gson model of an ApiService response that no screen of this tree reads.
 */
public class Device {
}
