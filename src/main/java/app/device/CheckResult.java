package app.device;

/** Three pass flags: a false first or second one is reported, a false third one sets a status. */
public final class CheckResult {

    public final boolean first;
    public final boolean second;
    public final boolean third;

    public CheckResult(boolean first, boolean second, boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public boolean shouldReport() {
        return !first || !second;
    }

    public boolean shouldSetStatus() {
        return !third;
    }
}
