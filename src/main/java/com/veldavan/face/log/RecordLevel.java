/*
 * Severity of a recorded event; its name() is written as the record's "level" field.
 */
package com.veldavan.face.log;

public enum RecordLevel {
    LOG_INFO,
    LOG_ERROR
}
