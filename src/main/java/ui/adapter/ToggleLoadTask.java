/*
 * Installs or removes an adapter's ExpandableHelper when run. With load set, which the
 * one-argument constructor uses, it creates a helper only if none exists and attaches it to the
 * adapter's RecyclerView. Otherwise, if canUnload allows, it detaches the helper's scroll
 * listener, clears the helper and drops it from the adapter.
 */
package ui.adapter;

import app.expandable.ExpandableHelper;

import java.util.Objects;

public final class ToggleLoadTask implements Runnable
{
    final public ExpandableAdapter adapter;

    final public boolean load;

    public ToggleLoadTask(ExpandableAdapter adapter)
    {
        this(adapter, true);
    }

    public ToggleLoadTask(ExpandableAdapter adapter, boolean load)
    {
        this.adapter = adapter;
        this.load = load;
    }

    @Override
    public final void run()
    {
        if(load)
        {
            // This guard makes repeated load runs leave an existing helper in place.
            if(adapter.getExpandableHelper() == null)
            {
                // Instantiate Helper
                adapter.setExpandableHelper(new ExpandableHelper(adapter, adapter.container, adapter.createHelperCallbacks()));

                // Attach listener
                adapter.getExpandableHelper().attachTo(adapter.recyclerView);

                Objects.requireNonNull(adapter.logger);
            }
        }
        else
        {
            if(adapter.canUnload())
            {
                // Remove listener
                ExpandableHelper helper = adapter.getExpandableHelper();
                // The listener is removed through helper.recyclerView, so this step must come
                // before that field is nulled.
                helper.recyclerView.removeOnScrollListener(helper);
                helper.recyclerView = null;
                helper.clear();
                adapter.setExpandableHelper(null);

                Objects.requireNonNull(adapter.logger);
            }
        }
    }
}
