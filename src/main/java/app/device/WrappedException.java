package app.device;

public class WrappedException extends Exception {

    public final int code;

    public WrappedException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
