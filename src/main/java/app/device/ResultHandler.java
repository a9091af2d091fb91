/*
 * Feeds a CheckResult into the shared StatusProvider and the report under CACHE_KEY, in a fixed
 * order. First the level is re-set from cache.current(), then the result is reported. After that,
 * shouldReport and shouldSetStatus each add one more step that reads the current level again.
 */
package app.device;

public abstract class ResultHandler extends ReportBuilder implements Check {

    public static final String CACHE_KEY = StringDecoder.decodeString("773FF027E977A4");

    public final StatusProvider cache;

    public ResultHandler(ApiClient service, StatusProvider cache) {
        super(service);
        this.cache = cache;
    }

    public void applyResult(CheckResult result) {
        cache.setLevel(cache.current().level());

        reportResult(CACHE_KEY, result);

        if (result.shouldReport()) {
            report(CACHE_KEY, cache.current().level());
        }

        if (result.shouldSetStatus()) {
            cache.setStatus(cache.current().level(), CACHE_KEY);
        }
    }
}
