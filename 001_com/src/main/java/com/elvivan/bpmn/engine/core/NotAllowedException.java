/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.elvivan.bpmn.engine.core;

public class NotAllowedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotAllowedException(String message) {
        super(message);
    }
}
