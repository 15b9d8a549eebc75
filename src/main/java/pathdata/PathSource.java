package pathdata;

/**
 * Characters of SVG path data, read one at a time.
 */
public interface PathSource {
    /** The next character, or -1 at the end. */
    int read();

    /** Path data held as a string, e.g. the "path" entry of a model file. */
    final class FileInput implements PathSource {
        public final String data;
        public int position;

        public FileInput(String data) {
            this.data = data;
        }

        @Override
        public int read() {
            return position < data.length() ? data.charAt(position++) : -1;
        }
    }
}
