package com.talrerel.quadenix.core.model.utils.parts;

/** Whether a part chosen for one target is applied to the other targets it fits too. */
public enum AutoApplyMode {
    /** As the part and the target decide. */
    DEFAULT,
    /** On every target it fits. */
    FORCE_AUTOAPPLY,
    /** On the targets of the same module. */
    FORCE_AUTOAPPLY_ON_MODULE,
    /** On the chosen target alone. */
    FORCE_NO_AUTOAPPLY;

    /** Whether a chosen part goes to the other targets; DEFAULT answers what the part decides. */
    public boolean autoApplies(boolean partDecision) {
        switch (this) {
            case FORCE_AUTOAPPLY:
            case FORCE_AUTOAPPLY_ON_MODULE:
                return true;
            case FORCE_NO_AUTOAPPLY:
                return false;
            default:
                return partDecision;
        }
    }
}
