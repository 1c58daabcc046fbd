package com.quanora.cosmos.persistence.sql.exceptions;

/**
 * Unchecked exception that carries a database error code, such as DB-002, beside its message.
 */
public class HOBOSQLException extends RuntimeException {

    private String code;

    /**
     * Creates the exception
     * @param code the error code
     * @param message the error message
     */
    public HOBOSQLException(String code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Gets the error code
     * @return The error code
     */
    public String getCode() {
        return code;
    }
}
