/*
 * Base for expandable list rows wrapping one comparable value: the kind is always OTHER, and
 * ordering, equality and hashing go through that value, with ordering the same as in
 * SimpleContentItem.
 */
package app.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.DateUtils;

public abstract class StatefulContentItem<RAW extends Comparable<RAW>, VH extends ui.adapter.ExpandableViewHolder,S extends GenericListItem>
        extends sections.AbstractExpandableItem<VH,S> implements ListItem<RAW, VH>{
    public final RAW content;

    public StatefulContentItem(RAW content){
        this.content=content;
    }

    @Override
    public final ItemType type(){
        return ItemType.OTHER;
    }

    @Override
    public int compareTo(@NonNull ListItem<RAW, VH> o) {
        ListItem other=(ListItem)o;
        return content.compareTo((RAW)other.content());
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if(obj==null)return false;
        try{
            // Unlike SimpleContentItem, the kind is not compared and the other object must be a
            // StatefulContentItem; anything else fails the cast and the catch returns false.
            StatefulContentItem<?, ?, ?> that=(StatefulContentItem<?, ?, ?>)obj;
            if(!DateUtils.equalsNullable(content,that.content))return false;
        }catch(Exception e){
            return false;
        }
        return true;
    }

    @Override
    public final RAW content(){
        return content;
    }

    @Override
    public final int hashCode(){
        return content.hashCode();
    }
}
