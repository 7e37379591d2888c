/*
 * Adds no defaults of its own; build simply defers to the base build.
 */
package com.oracle.danalyzer;

public class GenericBean extends AttrsBean
{

    public GenericBean()
    {
        super();
    }

    @Override
    public void build()
    {
        super.build();
    }
}
