/*
 * Lists the uptime event kinds, each tied to a fixed integer code.
 */
package de.garsarex.bootanduptime.types;

public enum UptimeEventTypesEnum {

    BOOT_COMPLETED(1),

    SYSTEM_SHUTDOWN(2);

    private int _code = -1;

    private UptimeEventTypesEnum(int code) {
        _code = code;
    }

    /**
     * Yields 1 or 2, never the -1 default.
     */
    public int getEventTypeCode() {
        return _code;
    }

} // of enum
