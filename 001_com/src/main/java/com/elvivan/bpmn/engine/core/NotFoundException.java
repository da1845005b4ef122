/*
 * Unchecked exception holding only a message string, with no cause or extra data.
 */
package com.elvivan.bpmn.engine.core;

public class NotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotFoundException(String message) {
        super(message);
    }
}
