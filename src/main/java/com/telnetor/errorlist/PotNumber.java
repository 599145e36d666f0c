package com.telnetor.errorlist;

import com.telnetor.tools.StringTools;

/**
 * A message pool number. A such an item consists of a component of a Gcc
 * message and a numerical offset value, associated with it. Examples:
 * <table>
 * <tr><td>gcc</td><td>10000</td></tr>
 * <tr><td>gas</td><td>20000</td></tr>
 * <tr><td>opc</td><td>30000</td></tr>
 * </table>
 *
 */
public class PotNumber {

    /**
     * The stored pool number. This will be 0, if no
     * message number was read.
     */
    private int number = 0;

    /**
     * The pool constants are multiples of this spacing, which getPool(int) relies on when
     * truncating.
     */
    public static final int POOL_SIZE = 10000;

    public static final int POOL_GCC = 10000;

    public static final int POOL_GAS = 20000;

    public static final int POOL_OPC = 30000;

    public static final int POOL_BFD = 40000;

    public static final int POOL_LD = 50000;

    public static final int POOL_BIN = 60000;

    public static final int POOL_UNKNOWN = 0;

    public static final String POOLNAME_GCC = "gcc";

    public static final String POOLNAME_GAS = "gas";

    public static final String POOLNAME_OPC = "opc";

    public static final String POOLNAME_BFD = "bfd";

    public static final String POOLNAME_LD = "ld";

    public static final String POOLNAME_BIN = "bin";

    public static final String POOLNAME_UNKNOWN = "???";


    /**
     * Return this number as an int
     * @return
     */
    public int toInt() {
       // Stays 0 until set is called.
       return number;
    }

    /**
     * Set an number
     * @param number
     */
    public void set(int number) {
       this.number = number;
    }

    /**
     * Return the gcc component associated with the given message

     * @param number
     * @return The message's gcc component, like "gas" or "opc"
     */
    public static String getPoolName(int number) {
        // A number outside the six listed pools, e.g. 70001 or 5, gives POOLNAME_UNKNOWN.
        switch (getPool(number)) {
            case POOL_GCC:
                return POOLNAME_GCC;
            case POOL_GAS:
                return POOLNAME_GAS;
            case POOL_OPC:
                return POOLNAME_OPC;
            case POOL_BFD:
                return POOLNAME_BFD;
            case POOL_LD:
                return POOLNAME_LD;
            case POOL_BIN:
                return POOLNAME_BIN;
            default:
                return POOLNAME_UNKNOWN;
        }
    }

    public String getPoolName() {
       return getPoolName(number);
    }

    /**
     * Return the pool offset, associated for the gcc component. Acceptable
     * values for the parameter <code>name</code> comprise "gcc",
     * "gas", "opc", "bin", "ld", "bfd" or a message number.
     *
     * @param name The gcc package (aka "pool"), associated with the
     * returned "pool offset"
     * @return The offset for this pool, or POOL_UNKNOWN on error
     */
    public static int getPool(String name) {
      if (POOLNAME_GCC.equals(name)) {
          return POOL_GCC;
      }
      if (POOLNAME_GAS.equals(name)) {
          return POOL_GAS;
      }
      if (POOLNAME_OPC.equals(name)) {
          return POOL_OPC;
      }
      if (POOLNAME_BIN.equals(name)) {
          return POOL_BIN;
      }
      if (POOLNAME_LD.equals(name)) {
          return POOL_LD;
      }
      if (POOLNAME_BFD.equals(name)) {
          return POOL_BFD;
      }
      // Test if the user gave a number
      int number = StringTools.toInt(name, 0);
      if (number > 0) {
          return getPool(number);
      }
      return POOL_UNKNOWN;
    }


    /**
     * Return the pool offset, associated for a message number.
     *
     * @param number A message number
     * @return The offset for this pool, or POOL_UNKNOWN
     */
    public static int getPool(int number) {
        // Integer division truncates toward zero. Examples: 20017 gives 20000, 9999 gives 0
        // (POOL_UNKNOWN), and -5 also gives 0.
        return (number / POOL_SIZE) * POOL_SIZE;
    }

    public int getPool() {
      return getPool(this.number);
    }

    /**
     * If there is a next number in the pool of msgnum, return this number.
     * If not, generate a PoolException
     *
     * @param msgnum
     * @return
     * @throws PoolException
     */
    public static int next(int msgnum) throws PoolException {
        // Offset 9999 is the last slot of a pool. Example: next(29998) returns 29999, and
        // next(29999) throws. A negative msgnum never matches, because % keeps the sign.
        if (PotNumber.POOL_SIZE - 1 == msgnum % POOL_SIZE) {throw new PoolException("\nSorry, pool " + getPool(msgnum) + " \"" + getPoolName(msgnum) + "\"" + " exceeded. \n" + "If you really need larger pools," + " then ask a wizard to enlarge them." + "\n");}
        return msgnum + 1;
    }

}
