/*
 * Item bound to a RecyclerView view holder that records its section header.
 */
package sections;

import androidx.recyclerview.widget.RecyclerView;

public interface SectionItem<VH extends RecyclerView.ViewHolder, T extends HeaderItem> extends SearchItemAdapterItem<VH> {

    void setHeader(final T header);

    T getHeader();

}
