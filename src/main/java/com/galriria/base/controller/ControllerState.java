package com.galriria.base.controller;

/**
 * What the Navigator needs of a screen it opens: its tag, its visibility, and the callbacks it
 * fires as the screen is opened, shown, hidden and closed. A screen hands a result back to whoever
 * opened it through a ResultListener when it closes.
 */
public interface ControllerState {
  String getNavigationTag();

  boolean isVisible();

  /**
   * Called on a back press while this screen is on top; true when the screen handled it.
   */
  boolean consumeBackPress();

  void onOpened();

  void onClosed();

  void onShown();

  void onHidden();

  interface ResultListener {
    void onResult(ResultHolder result);
  }

  /**
   * The result of a closed screen: successful only when the screen set a result before closing.
   */
  class ResultHolder {
    private final boolean success;
    private final Object data;

    public ResultHolder(boolean success, Object data) {
      this.success = success;
      this.data = data;
    }

    public boolean isSuccess() {
      return success;
    }

    public Object getData() {
      return data;
    }
  }
}
