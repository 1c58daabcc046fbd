package com.quanora.cosmos.persistence.pojos;

/**
 * This class represents an error code and its message, returned in a response when a request fails.
 */
public class ErrorMessage {
    private String code;
    private String message;

    /**
     * Creates an error message
     * @param code the error code
     * @param message the error message
     */
    public ErrorMessage(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Gets the error code, such as DB-002
     * @return The error code, such as DB-002
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the error code, such as DB-002
     * @param code the error code, such as DB-002 to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Gets the error message
     * @return The error message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the error message
     * @param message the error message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
