/*
 * Checked exception carrying only a message, thrown by Arguments on bad parameters.
 */
package com.telnetor.tools;

public class ArgumentException extends Exception
{
    public ArgumentException(String Message)
    {
        super(Message);
    }
}
