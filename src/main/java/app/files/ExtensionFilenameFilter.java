/*
 * Accepts file names that end with the given suffix, comparing case-sensitively: ".json" accepts
 * "a.json" but not "a.JSON". The directory argument is not used.
 */
package app.files;

import java.io.File;
import java.io.FilenameFilter;

import kotlin.text.StringsKt;

public final class ExtensionFilenameFilter implements FilenameFilter {
    public final String extension;

    public ExtensionFilenameFilter(String extension) {
        this.extension = extension;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String name) {
        return StringsKt.endsWith(name, this.extension, false);
    }
}
