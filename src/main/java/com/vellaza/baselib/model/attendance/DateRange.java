package com.vellaza.baselib.model.attendance;

/**
 * Gson model of an attendance history's date range; no screen of this tree reads it.
 */
public class DateRange {
}
