/*
 * Unchecked exception whose text is held in its own detail field rather than in the exception
 * message.
 */
package com.welreto.smarthome.common;

public class ServiceException extends RuntimeException {
    private String detail;

    public ServiceException(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

}
