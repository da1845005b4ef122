package com.elvivan.bpmn.engine.exception;

/**
 * Unchecked, so callers need not declare it; it carries only a message.
 */
public class ModelErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ModelErrorException(String message) {
        super(message);
    }
}
