/*
 * AppException that also keeps a numeric errno and an optional info text; when the state is null
 * or blank, the errno in decimal becomes the code passed to AppException, so new
 * VerifyException("Bad", 401) has errno 0 and code "0".
 */
package com.fs.api;

public class VerifyException extends AppException {

    public final int errno;
    public final String info;

    public VerifyException(String message, int statusCode) {
        this(message, statusCode, 0);
    }

    public VerifyException(String message, int statusCode, int errno) {
        this(message, statusCode, errno, null);
    }

    public VerifyException(String message, int statusCode, int errno, String state) {
        this(message, statusCode, errno, state, null);
    }

    public VerifyException(String message, int statusCode, int errno, String state, String info) {
        super(message, state == null || state.trim().length() == 0 ? String.valueOf(errno) : state, statusCode);
        this.errno = errno;
        this.info = info;
    }

    public int getErrno() {
        return errno;
    }

    public String getInfo() {
        return info;
    }
}
