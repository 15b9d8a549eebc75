/*
 * Sortable list entry exposing its comparable raw content and whether it is a header, footer or
 * other row.
 */
package app.list;

public interface ListItem<RAW extends Comparable<RAW>, VH extends ui.adapter.ChooserItemData> extends sections.SearchItemAdapterItem<VH>,Comparable<ListItem<RAW, VH>>{
    public enum ItemType{FOOTER,HEADER,OTHER}

    public RAW content();

    public ItemType type();
}
