/*
 * Reads a private SharedPreferences file of the given name from the application instance. Each
 * getter's varargs supply an optional default: the first value if one is given, otherwise null or
 * 0.
 */
package com.galriria.base.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.galriria.base.application.BaseApp;

@SuppressWarnings("UnusedDeclaration")
public class NamedPreferences {
  private SharedPreferences preferences;

  public NamedPreferences(String name) {
    this.preferences = BaseApp.instance().getSharedPreferences(name, Context.MODE_PRIVATE);
  }
  public String getString(String key, String... def) {
    return preferences.getString(key, def.length > 0 ? def[0] : null);
  }
  public long getLong(String key, long... def) {
    return preferences.getLong(key, def.length > 0 ? def[0] : 0l);
  }
  public SharedPreferences.Editor edit() {
    return preferences.edit();
  }
}
