/*
 * Callback interface whose implementers receive a CreationEvent through creationPerformed.
 */
package com.telnetor.event;

public interface CreationListener
{
    public abstract void creationPerformed(CreationEvent p_CreationEvent);
}
