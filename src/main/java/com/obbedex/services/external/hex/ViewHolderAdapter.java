/*
 * Provides a base list adapter that inflates one layout per row and reuses rows through a holder
 * stored in each root view's tag. getView fetches or creates the holder, then passes it and the
 * row's item to the subclass's bindView, so subclasses only fill in views.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class ViewHolderAdapter<T extends Object> extends BaseAdapter {
    private ArrayList<T> items;
    private int layoutId;

    public static class ViewHolder {
        private int position;
        private View rootView;
        /**
         * Caches child views by id, so each view that is found is looked up with findViewById only
         * once per holder.
         */
        private SparseArray<View> views = new SparseArray<>();
        private Context context;

        private ViewHolder(Context context, ViewGroup viewGroup, int i) {
            this.context = context;
            this.rootView = LayoutInflater.from(context).inflate(i, viewGroup, false);
            this.rootView.setTag(this);
        }

        /**
         * A non-null view must be a row made here, because its tag is cast back to a holder. The
         * position is updated on every call, whether the holder is new or reused.
         */
        public static ViewHolder get(Context context, View view, ViewGroup viewGroup, int i, int i2) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder(context, viewGroup, i);
            } else {
                viewHolder = (ViewHolder) view.getTag();
                viewHolder.rootView = view;
            }
            viewHolder.position = i2;
            return viewHolder;
        }

        public View getRootView() {
            return this.rootView;
        }

        public <T extends View> T findView(int i) {
            View view = this.views.get(i);
            if (view == null) {
                view = this.rootView.findViewById(i);
                this.views.put(i, view);
            }
            return (T) view;
        }

        public ViewHolder setText(int i, CharSequence charSequence) {
            View view = findView(i);
            // Views that are not TextViews are skipped without error; the method returns this so
            // calls can be chained.
            if (view instanceof TextView) ((TextView) view).setText(charSequence);
            return this;
        }
    }

    public ViewHolderAdapter(ArrayList<T> arrayList, int i) {
        this.items = arrayList;
        this.layoutId = i;
    }

    public int getCount() {
        // A null list counts as empty, so no rows are requested from getItem.
        return this.items != null ? this.items.size() : 0;
    }

    public T getItem(int i) {
        return (T) this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = ViewHolder.get(viewGroup.getContext(), view, viewGroup, this.layoutId, i);
        bindView(viewHolder, getItem(i));
        return viewHolder.getRootView();
    }

    public abstract void bindView(ViewHolder viewHolder, T t);
}
