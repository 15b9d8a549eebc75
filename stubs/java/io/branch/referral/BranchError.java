// Stand-in for the Branch SDK (io.branch.referral): why a Branch session failed.
package io.branch.referral;

public class BranchError {
    /** The message. */
    public final String a;
    /** The error code. */
    public final int b;

    public BranchError(String message, int code) {
        this.a = message;
        this.b = code;
    }

    @Override
    public String toString() {
        return a;
    }
}
