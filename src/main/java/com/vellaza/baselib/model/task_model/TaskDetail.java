package com.vellaza.baselib.model.task_model;

/**
 * Gson model; its members come with the screens that read them.
 */
public class TaskDetail {
}
