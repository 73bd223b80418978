/*
 * Mutable pair of a view-type index and the ViewHolderBase subclass used for that type.
 */
package com.brinevik.applib.adapter.viewholder;

public class ViewTypeMapping {

    /**
     * Stored as given with no range check; setIndex can renumber the type after construction.
     */
    private int index;
    private Class<? extends ViewHolderBase> viewHolderClass;

    public ViewTypeMapping(int index, Class<? extends ViewHolderBase> viewHolderClass) {
        this.index = index;
        this.viewHolderClass = viewHolderClass;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public Class<? extends ViewHolderBase> getViewHolderClass() {
        return viewHolderClass;
    }

    public void setViewHolderClass(Class<? extends ViewHolderBase> viewHolderClass) {
        this.viewHolderClass = viewHolderClass;
    }

}
