package com.vellaza.baselib.util;

/**
 * The MIME types of the documents the screens list (images are shown apart from them).
 */
public class MimeTypes {

    public static final String[] WORD_TYPES = {
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    };

    public static final String[] EXCEL_TYPES = {
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    };

    public static final String[] POWERPOINT_TYPES = {
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
    };

    /** Every document type the file lists show: PDF, Word, Excel and PowerPoint. */
    public static final String[] DOCUMENT_TYPES = {
            "application/pdf",
            WORD_TYPES[0], WORD_TYPES[1],
            EXCEL_TYPES[0], EXCEL_TYPES[1],
            POWERPOINT_TYPES[0], POWERPOINT_TYPES[1],
    };
}
