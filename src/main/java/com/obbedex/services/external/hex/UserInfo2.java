/*
 * Holds a user's account snapshot (binding and password flags, VIP details and a menu list) and is
 * Serializable so it can be passed as a whole. The static convert builds it from a UserProfile: it
 * copies the plain fields, makes a fresh VipInfo from the profile's nested one, and rebuilds the
 * menu without the password-setting entries. isRedDot then reads the result to see whether any
 * unread count is positive. It can iterate without a null check because getItems never returns
 * null.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo2 implements Serializable {
  private boolean bindMobile;

  private boolean bindMobileAfterPay;

  private boolean bindWechat;

  /**
   * Null until setItems runs, and convert leaves it null when the profile has no item list;
   * readers go through getItems.
   */
  private ArrayList<MenuItem> items;

  private String mobile;

  private String nickName;

  private boolean setPayPsw;

  private boolean setPsw;

  private int uid;

  private int unreadMsgCount;

  private VipInfo vipInfo;

  /**
   * Private, so the nick name can only be set through convert.
   */
  private void setNickName(String nickName) {
    this.nickName = nickName;
  }

  /**
   * Returns null for a null profile; otherwise a new object that holds none of the profile's
   * nested objects.
   */
  public static UserInfo2 convert(UserProfile profile) {
    if (profile == null) {
      return null;
    }
    UserInfo2 userInfo = new UserInfo2();
    userInfo.setUid(profile.getUid());
    userInfo.setNickName(profile.getNickName());
    userInfo.setMobile(profile.getMobile());
    userInfo.setUnreadMsgCount(profile.getUnreadMsgCount());
    // The profile's nested UserProfile.VipInfo is a different type, so each field is copied into
    // this package's VipInfo.
    VipInfo vipInfo = new VipInfo();
    UserProfile.VipInfo tmp = profile.getVipInfo();
    vipInfo.setLevel(tmp.getLevel());
    vipInfo.setLevelName(tmp.getLevelName());
    vipInfo.setExpiredAt(tmp.getExpiredAt());
    vipInfo.setNextLevelDistance(tmp.getNextLevelDistance());
    vipInfo.setCurrentExp(tmp.getCurrentExp());
    vipInfo.setExpPromotion(tmp.getExpPromotion());
    vipInfo.setPromotionProgress(tmp.getPromotionProgress());
    vipInfo.setUrl(tmp.getUrl());
    userInfo.setVipInfo(vipInfo);
    userInfo.setBindMobile(profile.isBindMobile());
    userInfo.setBindWechat(profile.isBindWechat());
    userInfo.setBindMobileAfterPay(profile.isBindMobileAfterPay());
    userInfo.setSetPsw(profile.isSetPsw());
    userInfo.setSetPayPsw(profile.isSetPayPsw());
    // A profile without an item list returns early, leaving items null, and getItems then reports
    // an empty list.
    ArrayList<UserProfile.UserMenuItem> items = profile.getItems();
    if (items == null) {
      return userInfo;
    }

    ArrayList<MenuItem> menuItems = new ArrayList<>();
    for (UserProfile.UserMenuItem item : items) {
      // Entries whose action is "set_psw" or "change_psw" are dropped, so three profile items with
      // one "change_psw" yield two MenuItems.
      if (("set_psw".equals(item.getAction())) || ("change_psw".equals(item.getAction()))) {
        continue;
      }

      MenuItem menuItem = new MenuItem();
      menuItem.setIcon(item.getIcon());
      menuItem.setAction(item.getAction());
      menuItem.setActionType(item.getActionType());
      menuItem.setUrl(item.getUrl());
      menuItem.setDisplayName(item.getDisplayName());
      menuItem.setCount(item.getCount());
      menuItem.setUnreadCount(item.getUnreadCount());
      // The profile's label value is stored as the menu item's label URL.
      menuItem.setLabelUrl(item.getLabel());
     
      menuItems.add(menuItem);
    }
    userInfo.setItems(menuItems);
    return userInfo;
  }

  /**
   * True if the message count or any menu item's unread count is above zero; for example, a
   * message count of 0 with item counts 0 and 3 gives true. A null user gives false.
   */
  public static boolean isRedDot(UserInfo2 userInfo) {
    if (userInfo ==null) {
      return false;
    }
    if (userInfo.unreadMsgCount > 0) {
      return true;
    }
    for (MenuItem item : userInfo.getItems()) {
      if (item.getUnreadCount() > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * When unset, it returns a new empty list, so items added to that list are not kept.
   */
  public ArrayList<MenuItem> getItems() {
    if (items == null) {
      return new ArrayList<>(0);
    }
    return items;
  }

  public String getMobile() {
    return mobile;
  }

  public String getNickName() {
    return nickName;
  }

  public int getUid() {
    return uid;
  }

  public int getUnreadMsgCount() {
    return unreadMsgCount;
  }

  public VipInfo getVipInfo() {
    return vipInfo;
  }

  public boolean isBindMobile() {
    return bindMobile;
  }

  public boolean isBindMobileAfterPay() {
    return bindMobileAfterPay;
  }

  public boolean isBindWechat() {
    return bindWechat;
  }

  public boolean isSetPayPsw() {
    return setPayPsw;
  }

  public boolean isSetPsw() {
    return setPsw;
  }

  public void setBindMobile(boolean bindMobile) {
    this.bindMobile = bindMobile;
  }

  public void setBindMobileAfterPay(boolean bindMobileAfterPay) {
    this.bindMobileAfterPay = bindMobileAfterPay;
  }

  public void setBindWechat(boolean bindWechat) {
    this.bindWechat = bindWechat;
  }

  public void setItems(ArrayList<MenuItem> items) {
    this.items = items;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public void setSetPayPsw(boolean setPayPsw) {
    this.setPayPsw = setPayPsw;
  }

  public void setSetPsw(boolean setPsw) {
    this.setPsw = setPsw;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public void setUnreadMsgCount(int unreadMsgCount) {
    this.unreadMsgCount = unreadMsgCount;
  }

  public void setVipInfo(VipInfo vipInfo) {
    this.vipInfo = vipInfo;
  }
}
