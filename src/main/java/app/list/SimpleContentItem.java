/*
 * Base for plain list rows holding one comparable value: the kind is always OTHER, and ordering,
 * equality and hashing all go through that value, so rows with equal content are interchangeable
 * in sorted or hashed collections.
 */
package app.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.DateUtils;

public abstract class SimpleContentItem<RAW extends Comparable<RAW>, VH extends ui.adapter.ChooserItemData>
        extends sections.AbstractHeaderItem<VH> implements ListItem<RAW, VH>{
    public final RAW content;

    public SimpleContentItem(RAW content){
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
            if(obj instanceof ListItem){
                ListItem that=(ListItem)obj;
                // Equality needs another ListItem of the same kind with equal content, so a header
                // whose content matches this row is not equal; any exception while comparing
                // yields false.
                if(!DateUtils.equalsNullable(type(),that.type()))return false;
                if(!DateUtils.equalsNullable(content,that.content()))return false;
            }else{
                return false;
            }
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
