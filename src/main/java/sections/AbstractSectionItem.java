package sections;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An item that belongs to the section of a header item.
 */
public abstract class AbstractSectionItem<VH extends RecyclerView.ViewHolder, H extends HeaderItem>
        extends AbstractItem<VH> implements SectionItem<VH, H> {

    public H header;

    public AbstractSectionItem(H header) {
        this.header = header;
    }

    @Override
    public H getHeader() {
        return header;
    }

    @Override
    public void setHeader(H header) {
        this.header = header;
    }
}
