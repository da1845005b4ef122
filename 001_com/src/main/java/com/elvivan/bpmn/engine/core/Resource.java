package com.elvivan.bpmn.engine.core;

/**
 * Pairs a resource name with an integer type code.
 */
public interface Resource {
    /**
     * <p>Returns the name of this resource.</p>
     *
     * @return the name of the resource
     */
    String resourceName();

    /**
     * <p>Returns the type of this resource.</p>
     *
     * @return the resource type value
     */
    int resourceType();
}
