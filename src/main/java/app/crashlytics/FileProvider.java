/*
 * Supplies six named directories: native, minidump, sessions, app data, settings and metadata.
 */
package app.crashlytics;

import java.io.File;

public interface FileProvider {
    File getNativeDir();

    File getMinidumpDir();

    File getSessionsDir();

    File getAppDataDir();

    File getSettingsDir();

    File getMetadataDir();
}
