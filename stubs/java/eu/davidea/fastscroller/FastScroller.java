// Stands in for eu.davidea:flexible-adapter's FastScroller (the served 5.1.0 AAR is Java 21 bytecode,
// which the build's JDK 17 can't load). The app shows no fast scroller: SelectableAdapter only
// implements its two callback types and keeps a delegate, so this holds those types alone.
package eu.davidea.fastscroller;

public class FastScroller {

    /** The adapter side of the scroller (the library's AdapterInterface). */
    public interface c_2 {
    }

    /** Listener of the scroller's state (the library's OnScrollStateChangeListener). */
    public interface e_2 {
    }

    /** Holds the scroller an adapter is bound to (the library's Delegate); none here. */
    public static class d_2 {
    }
}
