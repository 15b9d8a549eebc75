// Stand-in for the JitPack-only image picker library's result constants (an error result and its message extra).
package picker;

public final class PickerResults {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** Result code of a failed pick; the message is in EXTRA_ERROR. */
        public static final int RESULT_ERROR = 64;
        public static final String EXTRA_ERROR = "extra.error";

        private Companion() {
        }
    }
}
