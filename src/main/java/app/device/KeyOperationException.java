package app.device;

public class KeyOperationException extends WrappedException {

    public KeyOperationException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
