/*
 * Eight Integer constants, each set to null, so a caller that unboxes one to int gets a
 * NullPointerException.
 */
package app.device;

public final class ReservedCodes {

    public static final Integer code1 = null;

    public static final Integer code2 = null;

    public static final Integer code3 = null;

    public static final Integer code4 = null;

    public static final Integer code5 = null;

    public static final Integer code6 = null;

    public static final Integer code7 = null;

    public static final Integer code8 = null;
}
