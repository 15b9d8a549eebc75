package app.files;

import java.io.File;
import java.io.FilenameFilter;

import kotlin.text.StringsKt;

public final class ExtensionFilenameFilter implements FilenameFilter {
    public final String extension;

    public ExtensionFilenameFilter(String str) {
        this.extension = str;
    }

    /**
     * Accepts by name suffix alone. The directory argument is never consulted.
     */
    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String str) {
        return StringsKt.endsWith(str, this.extension, false);
    }
}
