// Stand-in for ARCore (com.google.ar.core): how a session runs.
package com.google.ar.core;

public class Config {
    public enum PlaneFindingMode {
        DISABLED,
        HORIZONTAL,
        VERTICAL,
        HORIZONTAL_AND_VERTICAL
    }

    private PlaneFindingMode planeFindingMode = PlaneFindingMode.HORIZONTAL;

    /**
     * Ignores the session; only plane finding can be set here.
     */
    public Config(Session session) {
    }

    public PlaneFindingMode getPlaneFindingMode() {
        return planeFindingMode;
    }

    public void setPlaneFindingMode(PlaneFindingMode planeFindingMode) {
        this.planeFindingMode = planeFindingMode;
    }
}
