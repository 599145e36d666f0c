/*
 * Carries the producer as the event source plus a second object, which getObject returns as given.
 */
package com.telnetor.event;

import java.util.EventObject;

public class CreationEvent extends EventObject
{
    private Object theObject;

    public CreationEvent(Object producer, Object theObject)
    {
        super(producer);
        this.theObject = theObject;
    }

    public Object getObject()
    {
        return theObject;
    }
}
