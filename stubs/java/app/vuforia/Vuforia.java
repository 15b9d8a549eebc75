// Stand-in for the Vuforia AR engine (a device SDK that no registry serves): it never starts.
package app.vuforia;

public final class Vuforia {
    /** Starting the engine fails here: the caller reports the exception and carries on without it. */
    public void init() throws VuforiaException {
        throw new VuforiaException("The Vuforia engine is not part of this build");
    }
}
