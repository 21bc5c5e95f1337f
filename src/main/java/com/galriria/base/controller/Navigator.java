/*
 * Tracks which fragments of one activity are open and in what order, and builds FragmentManager
 * transactions to add, show, hide and remove them. The open and close methods only queue work in a
 * transaction and commit it with state loss allowed. The tag stack and the open-tag set change
 * only when confirmOpen or confirmClose is called with the fragment, apart from the switch branch
 * of openOrSwitch. Each ControllerState is cast to Fragment and looked up by its navigation tag,
 * so a tag must be unique among open fragments. Show and hide callbacks go through onFragmentShown
 * and onFragmentHidden.
 */
package com.galriria.base.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galriria.base.ListUtil;
import com.galriria.base.ObjectUtils;
import com.galriria.base.helper.LogUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("UnusedDeclaration")
public class Navigator {
  private FragmentActivity activity;
  //fragment访问顺序栈（顶层为栈顶）
  private List<String> tags;
  //已经显示的fragment的tags
  private Set<String> openTags;
  //当前的HideOnOpen属性
  private boolean replaceOnOpen;

  public Navigator(FragmentActivity activity) {
    this.activity = activity;
    tags = new LinkedList<>();
    openTags = new HashSet<>();
    replaceOnOpen = false;
  }

  public String getTagChain() {
    return ListUtil.join(tags);
  }

  //-------------------------- state info --------------------------
  public boolean isTagOpened(String tag) {
    return openTags.contains(tag);
  }
  public boolean isFragmentOpened(ControllerState fragment) {
    return fragment != null && isTagOpened(fragment.getNavigationTag());
  }

  /**
   * True only for the fragment whose tag is the last entry of tags, which is the top of the stack.
   */
  public boolean isCurrentFragment(ControllerState fragment) {
    return fragment != null && ObjectUtils.equals(fragment.getNavigationTag(), ListUtil.last(tags));
  }

  /**
   * The cast is unchecked, so the caller's type parameter decides the result type. A null tag
   * returns null without asking the FragmentManager.
   */
  public <N extends ControllerState> N findFragment(String tag) {
    return tag == null ? null : (N) getFragmentManager().findFragmentByTag(tag);
  }

  public <N extends ControllerState> N findCurrentFragment() {
    return findFragment(ListUtil.last(tags));
  }

  //-------------------------- open --------------------------

  public class NavigationException extends Exception {
    public NavigationException() {
      super("Trying to open a new fragment with an existing tag. Please use another tag or use replace instead.");
    }
  }

  /**
   * Throws NavigationException when the tag is already open. A null fragment or a non-positive
   * container id does nothing. The current fragment is left visible.
   */
  public Navigator openFragment(ControllerState fragment, int containerId) throws NavigationException {
    if (fragment != null && containerId > 0) {
      addFragment(fragment, containerId, getFragmentManager().beginTransaction(), false).commitAllowingStateLoss();
    }
    return this;
  }

  //如果fragment已经打开, 则切换到该fragment
  //如果不存在, 则打开fragment
  public Navigator openOrSwitch(ControllerState fragment, int containerId, boolean hideOnOpen) throws NavigationException {
    if (fragment != null && containerId > 0) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      if (!isFragmentOpened(fragment)) {
        // A false hideOnOpen means replace: the current fragment is hidden, and replaceOnOpen
        // makes the later confirmOpen drop the old top tag. A true hideOnOpen leaves the current
        // fragment visible and pushes the new one on top.
        boolean lhideOnOpen = !hideOnOpen;
        replaceOnOpen = lhideOnOpen;
        addFragment(fragment, containerId, ft, lhideOnOpen).commitAllowingStateLoss();
      } else {
        // Switching updates the stack here rather than through confirmOpen. The old top's tag is
        // removed, the target's tag is appended, and the hide and show callbacks run after the
        // commit.
        ControllerState curr = findCurrentFragment();
        if (curr != fragment) {
          hideFragment(ft, curr).showFragment(ft, fragment);
        } else {
          // The target is already on top, so it is only made visible again.
          showFragment(ft, fragment);
        }
        ft.commitAllowingStateLoss();
        onFragmentHidden(curr);
        if (curr != null) {
          tags.remove(curr.getNavigationTag());
        }
        onFragmentShown(fragment);
        tags.add(fragment.getNavigationTag());
      }
    }
    return this;
  }

  /**
   * Pops tag and every fragment above it in the same transaction that adds the new fragment. The
   * fragment beneath is not shown, and the new tag is pushed only when confirmOpen runs.
   */
  public Navigator openFragmentWithTag(ControllerState fragment, String tag, int containerId) throws NavigationException {
    addFragment(fragment, containerId, popToTag(tag, false), false).commitAllowingStateLoss();
    return this;
  }

  //-------------------------- close --------------------------
  //关闭tag指定的fragment及其之后的fragment, 并显示其前一个fragment
  public Navigator closeTag(String tag) {
    popToTag(tag, true).commitAllowingStateLoss();
    return this;
  }

  /**
   * Each matching tag goes through closeTag, so closing one also removes every fragment above it.
   * The loop can read tags while doing this because closeTag only commits transactions and does
   * not change the list.
   */
  public Navigator closeTagsByPrefix(String... tagPrefixes) {
    if (ListUtil.isEmpty(tagPrefixes)) {
      return this;
    }
    for (String prefix : tagPrefixes) {
      for (String tag : tags) {
        if (tag.startsWith(prefix)) {
          closeTag(tag);
        }
      }
    }
    return this;
  }

  //从FragmentManager中清理所有已打开的fragment
  public Navigator clearAll() {
    // Each open fragment is removed in its own transaction. openTags and tags are then cleared
    // directly, without confirmClose, so no onClosed callback runs.
    if (ListUtil.isNotEmpty(openTags)) {
      for (String tag : openTags) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment fragment = findFragment(tag);
        if (fragment != null) {
          transaction.remove(fragment).commitAllowingStateLoss();
        }
      }
      openTags.clear();
    }
    if (ListUtil.isNotEmpty(tags)) {
      tags.clear();
    }
    replaceOnOpen = false;
    return this;
  }

  public int getStackSize() {
    return tags.size();
  }

  //-------------------------- cycle --------------------------
  //确认打开fragment后调用
  public Navigator confirmOpen(ControllerState f) {
    if (f != null) {
      String tag = f.getNavigationTag();
      // The previous top gets onHidden before the new tag is pushed.
      onFragmentHidden(findCurrentFragment());

      // A replace from openOrSwitch pops the old top first. For example, [A,B] with C opened by
      // replace gives [A,C].
      if (replaceOnOpen) {
        replaceOnOpen = false;
        tags.remove(tags.size() - 1);
      }

      tags.add(tag);
      openTags.add(tag);
      f.onOpened();
      LogUtils.debug("navigator confirmOpen", tag, tags);
    }
    return this;
  }

  //确认关闭fragment后调用
  public Navigator confirmClose(ControllerState f) {
    if (f != null) {
      String tag = f.getNavigationTag();
      // Closing C from [A,B,C] leaves [A,B], so the onShown call below goes to B.
      tags.remove(tag);
      openTags.remove(tag);
      f.onClosed();
      onFragmentShown(findCurrentFragment());
      LogUtils.debug("navigator confirmClose", tag, tags);
    }
    return this;
  }

  //主动触发 onShown 回调
  public Navigator resumeIfCurrent(ControllerState f) {
    // Replays onShown only for the fragment on top; a fragment that is not on top gets no
    // callback.
    if (isCurrentFragment(f)) {
      onFragmentShown(f);
    }
    return this;
  }

  //主动触发 onHidden 回调
  public Navigator pauseIfCurrent(ControllerState f) {
    if (isCurrentFragment(f)) {
      onFragmentHidden(f);
    }
    return this;
  }

  /**
   * Leaves openTags and the fragments held by the FragmentManager as they are.
   */
  public Navigator destroy() {
    activity = null;
    tags.clear();
    tags = null;
    return this;
  }

  protected Navigator onFragmentShown(ControllerState f) {
    if (f != null) {
      f.onShown();
    }
    return this;
  }

  protected Navigator onFragmentHidden(ControllerState f) {
    if (f != null) {
      f.onHidden();
    }
    return this;
  }

  protected FragmentManager getFragmentManager() {
    return activity.getSupportFragmentManager();
  }

  // ********************** private *********************
  private FragmentTransaction addFragment(ControllerState f, int containerId, FragmentTransaction transaction, boolean hideOnOpen) throws NavigationException {
    // A tag already in openTags is rejected. A fragment that is added to the manager but not
    // recorded as open is shown instead of being added again.
    if (isFragmentOpened(f)) {
      throw new NavigationException();
    }
    LogUtils.debug("navigator opening", f.getNavigationTag(), tags);
    if (hideOnOpen) {
      hideFragment(transaction, findCurrentFragment());
    }
    Fragment fragment = (Fragment) f;
    if (!fragment.isAdded()) {
      transaction.add(containerId, fragment, f.getNavigationTag());
    } else {
      transaction.show(fragment);
    }
    return transaction;
  }

  private FragmentTransaction popToTag(String tag, boolean showPrevious) {
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    // With tags [A,B,C,D], closeTag("B") finds idx 1, removes D and then C from the top down, then
    // removes B, and with showPrevious shows A at index 0. An unknown tag yields an empty
    // transaction, and the stack itself is not changed here.
    int idx = tags.indexOf(tag);
    ControllerState f;
    if (idx > -1) {
      //如果tag是中间节点, 则弹出后面的fragment(直到栈顶为止)
      for (int i = tags.size() - 1; i > idx; --i) {
        String tg = tags.get(i);
        LogUtils.debug("navigator closing additional", tg);
        f = findFragment(tg);
        if (f != null) {
          transaction.remove((Fragment) f);
        }
      }

      //关闭tag指定的fragment
      LogUtils.debug("navigator closing", tag, tags);
      f = findFragment(tag);
      if (f != null) {
        transaction.remove((Fragment) f);
      }
      //显示上一个fragment
      if (showPrevious && --idx > -1) {
        showFragment(transaction, findFragment(tags.get(idx)));
      }
    }
    return transaction;
  }

  private Navigator showFragment(FragmentTransaction transaction, ControllerState f) {
    // Acts only on a hidden fragment, so showing one that is already visible queues nothing.
    if (f != null && !f.isVisible()) {
      transaction.show((Fragment) f);
    }
    return this;
  }

  private Navigator hideFragment(FragmentTransaction transaction, ControllerState f) {
    if (f != null && f.isVisible()) {
      transaction.hide((Fragment) f);
    }
    return this;
  }

}
