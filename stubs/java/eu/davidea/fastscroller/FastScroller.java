// Stands in for eu.davidea:flexible-adapter's FastScroller (the served 5.1.0 AAR is Java 21 bytecode,
// which the build's JDK 17 can't load). The app shows no fast scroller: SelectableAdapter only
// implements its two callback types and keeps a delegate, so this holds those types alone.
package eu.davidea.fastscroller;

public class FastScroller {

    /** The adapter side of the scroller. */
    public interface AdapterInterface {
    }

    /** Listener of the scroller's state. */
    public interface OnScrollStateChangeListener {
    }

    /** Holds the scroller an adapter is bound to; none here. */
    public static class Delegate {
    }
}
