package com.vellaza.baselib.model;

/**
 * One earlier submission of a form (as listed under a booking's or task's form): the submission
 * record of Prapatras (id, reference_number, submitted_at, ...).
 */
public class TaskPrapatra extends Prapatras {
}
