/*
 * Simple pair of an error code and a readable message, held in public mutable fields.
 */
package com.jalnerix.health_manager.service;

public class ErrorInfo {
    public String code;
    public String errorMessage;

    public ErrorInfo(String code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }
}
