/*
 * Static slots for the shared database and device helper instances.
 */
package com.cyrovio.cm.data;

public class AppComponents {
    public static AppDatabase appDatabase;
    public static DeviceUtils deviceUtils;
}
