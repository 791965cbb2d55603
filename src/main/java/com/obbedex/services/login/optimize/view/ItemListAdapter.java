/*
 * Backs a list of LoginAccount entries with its own ArrayList and renders each row as a
 * ShareLoginItemView. Each row view receives the same scroll bar and both listeners. setItems
 * replaces the whole list and removeItem drops one account matched by id. Both notify the list and
 * then ask the scroll bar to refresh its visibility, since the item count may have changed.
 */
package com.obbedex.services.login.optimize.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbedex.services.external.hex.LoginAccount;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.view.MuMuVerticalScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用ShareLoginItemView展示列表项的适配器
 */
public class ItemListAdapter extends BaseAdapter {

    /**
     * setItems copies the caller's element references into this list, so the caller's list object
     * itself is never kept.
     */
    private final ArrayList<LoginAccount> items = new ArrayList<>();
    private final MuMuVerticalScrollBar scrollBar;
    private final ShareLoginItemView.OnFirstClickListener clickListener;
    private final ShareLoginItemView.OnRemoveClickListener actionListener;

    public ItemListAdapter(
            MuMuVerticalScrollBar scrollBar,
            ShareLoginItemView.OnFirstClickListener clickListener,
            ShareLoginItemView.OnRemoveClickListener actionListener) {
        this.scrollBar = scrollBar;
        this.clickListener = clickListener;
        this.actionListener = actionListener;
    }

    public void removeItem(LoginAccount obj) {
        try {
            // Only the first account with an equal id is removed; if none matches, nothing is
            // notified, but the scroll bar is still refreshed.
            int objIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                LoginAccount item = items.get(i);

                if (item.getId() == obj.getId()) {
                    objIndex = i;
                    break;
                }
            }

            if (objIndex != -1) {
                items.remove(objIndex);
                notifyDataSetChanged();
            }

            if (scrollBar != null) {
                scrollBar.updateVisibility();
            }
        } catch (Exception e) {
            // Any exception during removal is logged rather than passed to the caller.
            Logger2.logException(e);
        }
    }

    public void setItems(List<LoginAccount> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
        if (scrollBar != null) {
            scrollBar.updateVisibility();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when earlier items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a ShareLoginItemView; otherwise a new one is
        // built, and its listeners are wired once, at creation.
        boolean isViewOk = convertView instanceof ShareLoginItemView;
        if (!isViewOk) {
            if (parent != null) {
                ShareLoginItemView view = new ShareLoginItemView(parent.getContext());
                view.setMuMuVerticalScrollBar(scrollBar);
                view.setFirstListener(clickListener);
                view.setRemoveListener(actionListener);
                convertView = view;
            } else {
                // Without a parent there is no context to build a row from, so no view is created
                // and null is returned.
                convertView = null;
            }
        }

        Object obj = getItem(position);
        if (obj instanceof LoginAccount) {
            if (convertView != null) {
                ((ShareLoginItemView) convertView).bind((LoginAccount) obj);
            }
        }

        return convertView;
    }


}
