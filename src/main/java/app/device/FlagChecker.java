package app.device;

public final class FlagChecker {

    /** True when the decoded text of encoded equals value. */
    public static boolean matches(String encoded, String value) {
        return StringDecoder.decodeString(encoded).equals(value);
    }
}
