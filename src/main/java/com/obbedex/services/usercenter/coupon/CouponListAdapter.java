/*
 * Supplies coupon cards to a list, using CouponItemView, or CouponItemView2 in the narrow layout.
 * Outside plain mode each row's status is chosen from the adapter's own state: expired first, then
 * any coupon with an unusable reason, then the selected id, otherwise unselected. The reason map
 * and selected id are read on every getView, so rows reflect them on the next redraw.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbedex.services.external.hex.CouponResponse;
import com.obbedex.services.external.hex.CouponResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListAdapter extends BaseAdapter{

  private boolean plainMode = false;
  private List<CouponResponse.Coupon> items = new ArrayList<>();
  /**
   * Never null: setSelectedId maps null or empty input to "", which no non-empty coupon id equals.
   */
  private String selectedId = "";
  /**
   * Keyed by coupon id; a later reason for the same id replaces an earlier one.
   */
  private Map<String, String> reasonMap = new HashMap<>();
  /**
   * Taken once when the adapter is created; expiry is judged against this time for the adapter's
   * whole life.
   */
  private long nowSeconds = System.currentTimeMillis() / 1000;
  private Context context;
  private boolean narrowLayout;

  CouponListAdapter(Context context, boolean narrowLayout) {
    this.context = context;
    this.narrowLayout = narrowLayout;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public CouponResponse.Coupon getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CouponResponse.Coupon coupon = getItem(position);

    if (!narrowLayout) {
      CouponItemView itemView2;
      if (parent instanceof CouponItemView) {
        itemView2 = (CouponItemView) parent;
      } else {
        itemView2 = new CouponItemView(context);
      }
      // Plain mode uses the card's one-argument bind, which only knows expired or not and ignores
      // reasons and selection.
      if (plainMode) {
        itemView2.bind(coupon);
      } else {
        CouponItemView.CouponStatus status = CouponItemView.CouponStatus.UN_SELECT;
        // Priority example: an expired coupon that is also selected and has a reason still shows
        // EXPIRED; a current coupon with a reason shows DISABLE even when it is the selected one.
        if (nowSeconds > coupon.getExpiredTime()) {
          status = CouponItemView.CouponStatus.EXPIRED;
        } else if (hasReason(coupon.getId())){
          status = CouponItemView.CouponStatus.DISABLE;
        } else if (selectedId.equals(coupon.getId())) {
          status = CouponItemView.CouponStatus.SELECT;
        }
        // reasonMap.get yields null for coupons without a reason, which hides the card's info
        // line.
        itemView2.bind(coupon, status, reasonMap.get(coupon.getId()));
      }
      return itemView2;
    } else {
      CouponItemView2 itemView2;
      if (parent instanceof CouponItemView) {
        itemView2 = (CouponItemView2) parent;
      } else {
        itemView2 = new CouponItemView2(context);
      }
      if (plainMode) {
        itemView2.bind(coupon);
      } else {
        CouponItemView.CouponStatus status = CouponItemView.CouponStatus.UN_SELECT;
        if (nowSeconds > coupon.getExpiredTime()) {
          status = CouponItemView.CouponStatus.EXPIRED;
        } else if (hasReason(coupon.getId())){
          status = CouponItemView.CouponStatus.DISABLE;
        } else if (selectedId.equals(coupon.getId())) {
          status = CouponItemView.CouponStatus.SELECT;
        }
        itemView2.bindWithState(coupon, status, reasonMap.get(coupon.getId()));
      }
      return itemView2;
    }
  }

  public void addItem(CouponResponse.Coupon item) {
    // New coupons are inserted at the top of the list.
    items.add(0, item);
    notifyDataSetChanged();
  }

  public void setReasons(ArrayList<CouponResult.UnusableReason> reasons) {
    // Replaces all reasons but does not call notifyDataSetChanged; rows pick up the change on the
    // next refresh, such as from setItems or setSelectedId.
    reasonMap.clear();

    if (reasons != null) {
      for (CouponResult.UnusableReason unusableReason : reasons) {
        reasonMap.put(unusableReason.getCouponId(), unusableReason.getReason());
      }
    }
  }

  public void setItems(List<CouponResponse.Coupon> items) {
    this.items.clear();
    // The caller's elements are copied into the adapter's own list, so later changes to that list
    // do not reach the adapter; null or empty input leaves the adapter empty.
    if (items != null && !items.isEmpty()) {
      this.items.addAll(items);
    }

    notifyDataSetChanged();
  }

  public boolean hasReason(String id) {
    // Presence of the key decides, so an entry with a null reason still marks the coupon DISABLE.
    return reasonMap.containsKey(id);
  }

  public void enablePlainMode() {
    // Plain mode cannot be turned off once enabled.
    plainMode = true;
  }

  public void setSelectedId(String id) {
    selectedId = TextUtils.isEmpty(id) ? "" : id;

    notifyDataSetChanged();
  }

  public String getSelectedId() {
    return selectedId;
  }
}
