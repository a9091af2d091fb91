package app.device;

public interface SecurityListener {

    String getNativeValue(String key);
}
