/*
 * Runs a cart update inside a transaction on the captured CartTable and returns a Project. call()
 * hands the captured items, project and checkout flag to an UpdateCartTask, then returns whatever
 * that task leaves in a shared ObjectRef, or null if it sets nothing.
 */
package app.capture.storage;

import com.talrerel.quadenix.core.model.objects.runtime.Project;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.jvm.internal.Ref.ObjectRef;
import util.AppUtils;

public final class ProjectCallable implements Callable {
    public final CartTable this$0;
    public final List $cartItems;
    public final Project $updatedProject;
    public final boolean $paypalCheckedOut;

    public ProjectCallable(CartTable cartTable, List list, Project project, boolean bl) {
        this.this$0 = cartTable;
        this.$cartItems = list;
        this.$updatedProject = project;
        this.$paypalCheckedOut = bl;
    }

    @Override
    public final Object call() {
        CartTable cartTable = this.this$0;
        List list = this.$cartItems;
        Project project = this.$updatedProject;
        boolean bl = this.$paypalCheckedOut;
        // Only the table and item list are checked here; the project may be null.
        AppUtils.checkNotNullParam(cartTable, "this$0");
        AppUtils.checkNotNullParam(list, "$cartItems");
        // Holder through which the task passes its result back.
        ObjectRef objectRef = new ObjectRef();
        cartTable.runInTransaction(new UpdateCartTask(list, (ObjectRef<Project>)objectRef, project, bl, this.this$0));
        return (Project)objectRef.element;
    }
}
