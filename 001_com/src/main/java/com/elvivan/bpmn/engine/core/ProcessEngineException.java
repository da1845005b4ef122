/*
 * Unchecked exception holding only a message string, thrown without needing a throws clause.
 */
package com.elvivan.bpmn.engine.core;

public class ProcessEngineException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ProcessEngineException(String message) {
        super(message);
    }
}
