package de.garsarex.bootanduptime.types;

/**
 * Implementing classes can use TAG4LOGGING unqualified as their log tag.
 */
public interface IGlobalConstants {
    // Name used for logging
    public static final String TAG4LOGGING = "BootAndUpTime";

} // of interface
