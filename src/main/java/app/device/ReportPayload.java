/*
 * Builds the JSON body of a report by extending the parent's JSON with app, device and signer
 * sections, the configured package names and a fixed value. Further fields are added only when
 * present. The key strings are resolved once in static initializers and shared by every instance.
 * toJson reads only the final fields set by the constructor. Optional entries are written only
 * when their values are non-null, and the last two also need FlagChecker.matches to pass.
 */
package app.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportPayload extends BaseReport {

    // обфусцированные ключи JSON
    public static final String DEVICE_INFO_KEY =
            StringDecoder.decodeString("773FF003E576925725ED9B");

    public static final String APP_INFO_KEY =
            StringDecoder.xorDecode(StringDecoder.hexToBytes("722AF623E875AE"));

    public static final String SIGNER_INFO_KEY =
            StringDecoder.xorDecode(StringDecoder.hexToBytes("7032E309ED60"));

    public static final String EXTRA_KEY =
            StringDecoder.xorDecode(StringDecoder.hexToBytes("643BF209EE76B36E25F092"));

    public static final String PACKAGE_NAMES_KEY =
            StringDecoder.xorDecode(StringDecoder.hexToBytes("603FF519EF7CAF6A20"));

    public static final String CONSTANT_VALUE_KEY =
            StringDecoder.xorDecode(StringDecoder.hexToBytes("603EED3AEA72B5452BEB93"));

    public static final String CREDENTIALS_KEY =
            StringDecoder.xorDecode(StringDecoder.hexToBytes("603EED23E276AF572DFF977542"));

    public static final String FLAG_KEY =
            StringDecoder.xorDecode(StringDecoder.hexToBytes("7035E80CEF74974636EA977F5E"));
    public static final String TOKEN_FIELD_KEY =
            StringDecoder.xorDecode(StringDecoder.hexToBytes("7723E80BEB7AA2602BF79879572B746893619D74"));

    public final AppConfig config;
    public final DeviceInfo deviceInfo;
    public final SignerSource signerInfo;

    public final String token;

    public ReportPayload(AppConfig config,
                  DeviceInfo deviceInfo,
                  SignerSource signerInfo,
                  String signatureHash,
                  boolean enabled) {
        super(config, enabled);
        this.config = config;
        this.deviceInfo = deviceInfo;
        this.signerInfo = signerInfo;

        // The signatureHash argument is stored as token and is only written out by toJson, under
        // TOKEN_FIELD_KEY.
        this.token = signatureHash;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Starting from super.toJson keeps every field the parent wrote. A put below with the same
        // key replaces the parent's value.
        JSONObject json = super.toJson();


        json.put(APP_INFO_KEY,
                new AppInfoJson().toJson(config));

        json.put(DEVICE_INFO_KEY,
                new DeviceInfoJson().toJson(deviceInfo));

        json.put(SIGNER_INFO_KEY,
                signerInfo.info());

        json.put(PACKAGE_NAMES_KEY,
                new JSONArray(config.packageNames()));


        json.put(CONSTANT_VALUE_KEY,
                StringDecoder.xorDecode(StringDecoder.hexToBytes("5536F31EF276B3")));

        // A null credential value or a null extra leaves its key out entirely instead of writing a
        // JSON null.
        if (config.credentials().value() != null) {
            json.put(CREDENTIALS_KEY,
                    config.credentials().value());
        }

        if (config.extra() != null) {
            json.put(EXTRA_KEY,
                    config.extra());
        }

        // Both flag-gated blocks use the same FlagChecker.matches test. The non-null test guards
        // the put, because JSONObject.put with a null value removes the key instead of adding it.
        if (FlagChecker.matches("752FEA06", StringDecoder.xorDecode(StringDecoder.hexToBytes("713BF503E5")))
                && StringDecoder.xorDecode(StringDecoder.hexToBytes("7D2FEA06")) != null) {
            json.put(FLAG_KEY,
                    StringDecoder.xorDecode(StringDecoder.hexToBytes("7D2FEA06")));
        }

        if (FlagChecker.matches("752FEA06", StringDecoder.xorDecode(StringDecoder.hexToBytes("713BF503E5")))
                && token != null) {
            json.put(TOKEN_FIELD_KEY, token);
        }

        return json;
    }
}
