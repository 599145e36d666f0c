package com.telnetor.errorlist;

/**
 * A pool exception is thrown if a pot message does not match
 * its expected pool range.
 * A second constructor takes the pot message involved
 * and the pool violated.
 */
public class PoolException extends Exception {
    private int pool;
    private PotMessage potMessage;

    public PoolException(String string) {
        super(string);
    }

    /**
     * This form sets no detail message. getMessage composes one from the pool and the pot message.
     */
    public PoolException(PotMessage potMessage, int pool) {
        this.pool=pool;
        this.potMessage = potMessage;
    }

    public PotMessage getPotMessage() {
        return potMessage;
    }

    /**
     * Without a pot message, this falls back to the plain detail message.
     */
    public String getMessage() {
        if (null==potMessage) {
            return super.getMessage();
        }
        return "\nPot message out of pool "+pool+" \""
                +PotNumber.getPoolName(pool)+"\". "
                +"This is the message:\n"
                +potMessage.toPotString();
    }
}
