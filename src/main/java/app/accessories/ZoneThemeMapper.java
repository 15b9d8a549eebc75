/*
 * Provides three functions chosen by kind, each reading the stored arg as a different type. Kind 0
 * loads the zones for a set of ids from the database cache through a ShadeDataLoader. Kind 1
 * applies a stored function to a Configuration to get its Theme. Any other kind checks whether a
 * BaseTarget matches a PatternConfigTarget.
 */
package app.accessories;

import app.data.row.Command;
import app.functional.Function;
import app.query.MatchQueries;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.items.PatternConfigTarget;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;
import com.talrerel.quadenix.core.model.objects.server.Theme;

import java.util.Collection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class ZoneThemeMapper implements Function {
    public final int kind;
    /**
     * A ShadeDataLoader for kind 0, a Function1 for kind 1, and a PatternConfigTarget for any
     * other kind.
     */
    public final Object arg;

    public ZoneThemeMapper(Object obj, int i) {
        this.kind = i;
        this.arg = obj;
    }

    @Override
    public final Object call(Object obj) {
        int i = this.kind;
        if (i == 0) {
            Command command = (ShadeDataLoader) this.arg;
            Collection collection = (Collection) obj;
            Intrinsics.checkNotNullParameter(command, "this$0");
            // The ShadeDataLoader is used as a Command to reach the shared database cache.
            MatchQueries zones = command.getInstance().getDatabase().getCache().zones();
            Intrinsics.checkNotNullExpressionValue(collection, "longs");
            // The input must be a non-null collection of zone ids.
            return zones.findByIdSet(collection);
        } else if (i == 1) {
            Function1 function1 = (Function1) this.arg;
            Configuration configuration = (Configuration) obj;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            // The function's result is cast to Theme. A result of another type fails with a
            // ClassCastException, while null passes through.
            return (Theme) function1.invoke(configuration);
        } else {
            PatternConfigTarget patternConfigTarget = (PatternConfigTarget) this.arg;
            // Returns whatever configTargetMatches gives for the target.
            return patternConfigTarget.configTargetMatches((BaseTarget) obj);
        }
    }
}
