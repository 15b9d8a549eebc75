package app.behavior;

/** One behaviour step: its kind and the object it acts on (null when it acts on none). */
public final class BehaviorAction {
    public final int kind;
    public final Object target;

    public BehaviorAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
