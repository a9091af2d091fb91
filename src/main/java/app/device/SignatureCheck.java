/*
 * Verifies the app's signing identity, package name and related indicators, and passes a
 * three-part CheckResult to applyResult. runCheck drives the work in order. It stores the
 * global-setting flag and checks the GET_SIGNATURES array against config.knownSignatures. It then
 * checks the package name, scans for packages, reads a client token, and finally checks signing
 * certificates through the path for the current API level. Signatures are compared as the Base64
 * form of a digest from encodeSignature, so known values must be stored in that form. Each failing
 * sub-check records details through add, addDiagnostic, addCertificate or addCertificates before
 * returning its verdict.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import app.util.ByteWiper;

/**
 * Проверяет подпись APK, имя пакета и связанные с ними признаки.
 */
public final class SignatureCheck extends AltStatusCheck {

    public final ClientSettings clientSettings;
    public final CheckConfig config;


    public SignatureCheck(ApiClient service, AppIdentity settings,
                   StatusProvider cache,
                   CheckConfig config,
                   ClientSettings clientSettings) {
        super(service, settings, cache);
        this.config = config;
        this.clientSettings = clientSettings;
    }

    private CheckResult runCheck(Context context) {
        // This flag is stored before anything else and plays no part in the returned CheckResult.
        setAltFlag(isLegacyGlobalSettingEnabled(context));

        Signature[] signatures = getSignatures(context);
        boolean signatureThreat = checkSignatures(signatures);

        setLegacyFlag(signatureThreat);
        // checkPackageName still runs when signatureThreat is true, so the package finding is
        // recorded as well.
        boolean packageThreat = signatureThreat | checkPackageName(context, context.getPackageName());

        boolean installers = checkInstallers(context);
        boolean pairs = checkPairs(context);
        boolean tokenFound = checkToken();

        boolean otherThreat = installers | pairs | tokenFound;
        boolean signingInfoValid = checkSigningInfo(context);

        // The threat booleans are inverted, so true means passed. Example: one known signature, an
        // allowed package name, and no scan or token hits give (true, true, signingInfoValid).
        return new CheckResult(!packageThreat,
                          !otherThreat,
                          signingInfoValid);
    }


    /**
     * Проверяет, находится ли имя пакета в разрешённых.
     */
    public final boolean checkPackageName(Context context, String packageName) {
        // Uses an exact equals match and returns false (no threat) on the first hit. Otherwise the
        // package name is recorded and true is returned, so an empty allowed list always yields
        // true. The recorded name is read from the context again rather than taken from the
        // parameter.
        for (String allowedPackage : config.allowedPackages()) {
            if (allowedPackage.equals(packageName)) return false;

        }
        add(StringDecoder.decodeString("7A34E505F461A44030C99F735B1C767FAE699F7F"), context.getPackageName());
        return true;
    }


    public final boolean checkSignatures(Signature[] signatures) {
        // There are three cases by count. Zero signatures is a threat with a fixed message.
        // Exactly one is a threat unless its encoded digest is known. Two or more are reported as
        // a threat with no comparison at all, so a package with two signers returns true here
        // whatever the config holds.
        if (signatures.length == 0) {
            add(
                    StringDecoder.decodeString("722AF623E867A44436F08A69731574798B4D8068BD3A"),
                    StringDecoder.xorDecode(StringDecoder.hexToBytes("4634E708EA76E1572BB98C75440F787F966DD269BB2FBDFCFD3D3F3EF7"))
            );
            return true;
        }
        if (signatures.length == 1) {
            if (!isKnownSignature(signatures[0])) {
                // The encoded value is added before certificate parsing, so a parse failure still
                // leaves the value recorded. Any exception's message is then recorded, and true is
                // still returned.
                try {
                    String signatureValue = encodeSignature(signatures[0]);

                    add(StringDecoder.decodeString("7B3BF523E865A04F2DFDAD795713706E957A975EBB2FB6EEFD"), signatureValue);
                    addCertificate(StringDecoder.xorDecode(StringDecoder.hexToBytes("703FF41EEF75A84025ED9B595E1B7E")), toCertificate(signatures[0]));
                } catch (Exception e) {
                    add(StringDecoder.decodeString("722AF623E867A44436F08A69731574798B4D8068BD3A"), e.getMessage());
                }
                return true;
            }
            return false;
        }

        add(
                StringDecoder.decodeString("7B3BF527F37FB54A34F59B43591A7F7B947D807FA1"),
                StringDecoder.xorDecode(StringDecoder.hexToBytes("6728F30F"))
        );
        return true;
    }

    public final boolean checkSigningInfo(Context context) {
        try {
            // API 28 and above read SigningInfo, and older releases use the legacy signature
            // array. A missing package is recorded as a diagnostic and counts as invalid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return checkSigningInfoApi28(context);
            } else {
                return checkSignaturesLegacy(context);
            }
        } catch (PackageManager.NameNotFoundException e) {
            addDiagnostic(StringDecoder.decodeString("722AF623E867A44436F08A69731574798B4D8068BD3A"), e.getMessage());
            return false;
        }
    }





    /**
     * Digests the data with the algorithm named by the stored string. An unavailable algorithm
     * becomes a WrappedException with code -8884 that keeps the cause.
     */
    public static byte[] digest(byte[] data) throws WrappedException {
        try {
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decodeString("4012C747B426F7"));
            return md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new WrappedException(
                    -8884,
                    StringDecoder.decodeString(
                            "5628F405F433B64B2DF59B30581C62728966953AB629A7FCA7"),
                    e);
        }
    }

    /**
     * A digest failure is recorded and counted as unknown, so checkSignatures then reports the
     * signature as a threat.
     */
    public final boolean isKnownSignature(Signature signature) {
        try {
            return matchesKnown(signature);
        } catch (WrappedException e) {
            add(StringDecoder.decodeString("722AF623E867A44436F08A69731574798B4D8068BD3A"), e.getMessage());
            return false;
        }
    }

    public final boolean matchesKnown(Signature signature) throws WrappedException {
        String signatureValue = encodeSignature(signature);
        for (String knownSignature : config.knownSignatures()) {
            if (knownSignature.equals(signatureValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * NameNotFoundException maps to an empty array, which checkSignatures treats as the
     * zero-signature threat.
     */
    public final Signature[] getSignatures(Context context) {
        try {
            return fetchSignatures(context);
        } catch (PackageManager.NameNotFoundException e) {
            return new Signature[0];
        }
    }

    public final Signature[] fetchSignatures(Context context) throws PackageManager.NameNotFoundException {
        return getPackageInfo(context, PackageManager.GET_SIGNATURES).signatures;
    }

    /**
     * Returns true whenever the scan yields a pair, even one whose first element is null. Only a
     * non-null first element is recorded.
     */
    public final boolean checkPairs(Context context) {
        Pair<String, String> unknownSignature =
                PackageScanner.scanWithPair(context, config.knownSignatures());
        if (unknownSignature != null) {
            if (unknownSignature.first != null) {
                add(StringDecoder.decodeString("7B3BF523E865A04F2DFDAD795713706E957A975EBB2FB6EEFD062C2FB0410B"),
                        unknownSignature.first);
            }
            return true;
        }
        return false;
    }

    /**
     * Any non-null value from clientSettings counts as a finding, and the value itself is
     * recorded.
     */
    public final boolean checkToken() {
        String token = clientSettings.value();
        if (token != null) {
            add(StringDecoder.decodeString("603EED23E867A44436F08A6973127C6A92679F73A12DB7"), token);
            return true;
        }
        return false;
    }

    /**
     * Scans the device for the allowed package names. A found name is recorded and counts as a
     * threat.
     */
    public final boolean checkInstallers(Context context) {
        String foundPackageName = PackageScanner.scanWithName(context, config.allowedPackages());
        if (foundPackageName != null) {
            add(
                    StringDecoder.decodeString("7A34E505F461A44030C99F735B1C767FAE699F7F9C29A7F4FF2D"),
                    foundPackageName
            );
            return true;
        }
        return false;
    }

    /** Проверяет глобальную настройку (только для api < 26). */
    public final boolean isLegacyGlobalSettingEnabled(Context context) {
        // The short-circuit && skips reading the setting on API 26 and above, so the result is
        // always false there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && isGlobalSettingEnabled(context);
    }

    /** Возвращает true, если глобальная настройка равна 1 */
    public final boolean isGlobalSettingEnabled(Context context) {
        return readGlobalSetting(context) == 1;
    }

    /**
     * A missing setting defaults to 0. isGlobalSettingEnabled counts only exactly 1 as enabled.
     */
    public final int readGlobalSetting(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                StringDecoder.decodeString("7A34F51EE77FAD7C2AF6904F5D1C6371857CAD7BA238A0"),
                0);
    }

    /**
     * Every entry must match some known value, and an empty list returns true. Example: ["x","y"]
     * against known ["x"] fails on "y" and returns false.
     */
    public final boolean allSignaturesKnown(List<String> signatures) {
        for (String signatureValue : signatures) {
            boolean known = false;
            for (String knownSignature : config.knownSignatures()) {
                if (signatureValue.equals(knownSignature)) {
                    known = true;
                    break;
                }
            }

            if (!known) {
                return false;
            }
        }
        return true;
    }

    /**
     * At least one entry must match a known value. An empty list returns false.
     */
    public final boolean anySignatureKnown(List<String> signatures) {
        for (String signatureValue : signatures) {
            for (String knownSignature : config.knownSignatures()) {
                if (signatureValue.equals(knownSignature)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean checkSigningInfoApi28(Context context) throws PackageManager.NameNotFoundException {
        SigningInfo signingInfo = getPackageInfo(context, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;

        // With multiple signers, every current signer must be known. With a single signer, the
        // certificate history is used, and one known certificate anywhere in that lineage is
        // enough. So an app whose key was rotated still passes if an older key is configured.
        if (signingInfo.hasMultipleSigners()) {
            Signature[] signatures = signingInfo.getApkContentsSigners();

            // An empty signer set is recorded and treated as invalid. Otherwise allSignaturesKnown
            // would accept the empty list.
            if (signatures == null || signatures.length == 0) {
                addDiagnostic(StringDecoder.decodeString("722AF623E867A44436F08A69731574798B4D8068BD3A"),
                        StringDecoder.xorDecode(StringDecoder.hexToBytes("4634E708EA76E1572BB98C75440F787F966DD277A724A7F4F924287BAA5E09367628F544"))
                );
                return false;
            }

            try {
                List<String> signatureValues = toSignatureStrings(signatures);

                if (!allSignaturesKnown(signatureValues)) {
                    reportSignatures(signatures, signatureValues);
                    return false;
                }

                return true;
            } catch (WrappedException e) {
                addDiagnostic(StringDecoder.decodeString("722AF623E867A44436F08A69731574798B4D8068BD3A"), e.getMessage());
                return false;
            }
        } else {
            Signature[] signatures = signingInfo.getSigningCertificateHistory();
            if (signatures == null || signatures.length == 0) {
                addDiagnostic(StringDecoder.decodeString("722AF623E867A44436F08A69731574798B4D8068BD3A"),
                        StringDecoder.xorDecode(StringDecoder.hexToBytes("4634E708EA76E1572BB98C75440F787F966DD279B73AA7F4EF212E3AAD524E307A29F205F46AEF"))
                );
                return false;
            }

            try {
                List<String> signatureValues = toSignatureStrings(signatures);

                if (!anySignatureKnown(signatureValues)) {
                    reportSignatures(signatures, signatureValues);
                    return false;
                }

                return true;
            } catch (WrappedException e) {
                addDiagnostic(StringDecoder.decodeString("722AF623E867A44436F08A69731574798B4D8068BD3A"), e.getMessage());
                return false;
            }
        }
    }

    /**
     * Applies the same all-known rule as the multiple-signer branch, to the pre-API-28 signature
     * array.
     */
    public final boolean checkSignaturesLegacy(Context context) throws PackageManager.NameNotFoundException {
        Signature[] signatures = getPackageInfo(context, PackageManager.GET_SIGNATURES).signatures;

        if (signatures == null || signatures.length == 0) {
            addDiagnostic(
                    StringDecoder.decodeString("722AF623E867A44436F08A69731574798B4D8068BD3A"),
                    StringDecoder.xorDecode(StringDecoder.hexToBytes("4634E708EA76E1572BB98C75440F787F966DD269BB2FBDFCFD3D3F3EF7"))
            );
            return false;
        }

        try {
            List<String> signatureValues = toSignatureStrings(signatures);

            if (!allSignaturesKnown(signatureValues)) {
                reportSignatures(signatures, signatureValues);
                return false;
            }

            return true;
        } catch (WrappedException e) {
            addDiagnostic(StringDecoder.decodeString("722AF623E867A44436F08A69731574798B4D8068BD3A"), e.getMessage());
            return false;
        }
    }

    /**
     * Produces one encoded string per signature, in input order. The first digest failure aborts
     * the whole conversion.
     */
    public final List<String> toSignatureStrings(Signature[] signatures) throws WrappedException {
        List<String> out = new ArrayList<>();

        for (Signature signature : signatures) {
            out.add(encodeSignature(signature));
        }

        return out;
    }

    /**
     * The Base64 string of the digest, with no line breaks, is the form compared against
     * config.knownSignatures. The raw digest bytes are passed to ByteWiper.wipe once encoded.
     */
    public static String encodeSignature(Signature signature) throws WrappedException {
        byte[] fingerprint = digest(signature.toByteArray());
        String encoded = Base64.encodeToString(fingerprint, Base64.NO_WRAP);
        ByteWiper.wipe(fingerprint);
        return encoded;
    }

    public final PackageInfo getPackageInfo(Context context, int flags)
            throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }


    @Override
    public void run(Context context) {
        start(context);
    }

    /**
     * evaluateSafely runs runCheck, and its result goes to the inherited applyResult.
     */
    public void start(Context context) {
        super.applyResult(evaluateSafely(() -> runCheck(context)));
    }

    /**
     * The encoded values are recorded first, then every signature is converted to a certificate.
     * If any conversion throws, no certificates are added and only the error message is recorded,
     * but the values stay recorded.
     */
    public final void reportSignatures(Signature[] signatures, List<String> signatureValues) {
        try {
            add(
                    StringDecoder.decodeString("7A34F00BEA7AA5702DFE90714408637FA461957FA13C9FF4FA3C"),
                    signatureValues
            );

            List<X509Certificate> certificates = new ArrayList<>();

            for (Signature signature : signatures) {
                certificates.add(toCertificate(signature));
            }

            addCertificates(
                    StringDecoder.xorDecode(StringDecoder.hexToBytes("7A34F00BEA7AA56021EB8A795614727B946DBB74B4279FF4FA3C")),
                    certificates
            );
        } catch (Exception e) {
            addDiagnostic(StringDecoder.decodeString("722AF623E867A44436F08A69731574798B4D8068BD3A"), e.getMessage());
        }
    }

    /**
     * Parses the raw signature bytes with the certificate factory type named by the stored string,
     * and casts the result to X509Certificate.
     */
    public static X509Certificate toCertificate(Signature signature)
            throws CertificateException {
        CertificateFactory factory =
                CertificateFactory.getInstance(StringDecoder.decodeString("4B6FB653"));
        return (X509Certificate) factory.generateCertificate(
                new ByteArrayInputStream(signature.toByteArray())
        );
    }

}
