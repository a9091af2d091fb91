package app.device;

public abstract class BaseCheck implements Check {

    public static final String TAG_ONE = StringDecoder.decodeString("633BF519E57CA5461BEA9B64");
    public static final String TAG_TWO = StringDecoder.xorDecode(StringDecoder.hexToBytes("633BF519E57CA5461BFA96715E1A747E"));
    public final AppIdentity settings;
    public final StatusProvider cache;

    public BaseCheck(AppIdentity settings, StatusProvider cache) {
        this.settings = settings;
        this.cache = cache;
    }

    /**
     * Сохраняет первый флаг. Если флаг равен true,
     * дополнительно записывает статус по идентификатору успеха.
     */
    public boolean setFlag(boolean flag) {
        // The flag is stored whether true or false. Only true also writes a status under
        // successId.
        storeFlagOne(flag);
        if (flag) {
            cache.setStatus(
                    cache.current().successId(),
                    TAG_TWO
            );
        }
        return flag;
    }

    /**
     * Обновляет уровень и сохраняет второй флаг. Если флаг равен false,
     * дополнительно записывает статус по идентификатору ошибки.
     */
    public boolean setOtherFlag(boolean flag) {
        // The level moves to failureId on every call, even when flag is true.
        cache.setLevel(cache.current().failureId());
        storeFlagTwo(flag);
        if (!flag) {
            cache.setStatus(
                    cache.current().failureId(),
                    TAG_ONE
            );
        }
        return flag;
    }

    public final void storeFlagOne(boolean value) {
        settings.putFlag(SettingsFlags.FlagKey.FLAG_ONE, value);
    }

    public final void storeFlagTwo(boolean value) {
        settings.putFlag(SettingsFlags.FlagKey.FLAG_TWO, value);
    }

}
