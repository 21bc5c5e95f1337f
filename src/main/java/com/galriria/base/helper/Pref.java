/*
 * Gives static access to the application's default SharedPreferences, set by init and cleared by
 * release. The typed getters take an optional default. Rememberable objects are saved as JSON
 * under their own key with the shared Gson and read back by key or by class. Every method uses the
 * static prefs field, so init must run first.
 */
package com.galriria.base.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galriria.base.proguard.Keep;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("UnusedDeclaration")
public class Pref {
  private static SharedPreferences prefs;
  public static void init(Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }
  public static void release() {
    prefs = null;
  }
  //可按key存取的对象
  public interface Rememberable extends Keep {
    String getKey();
  }

  //*****************************使用前必须init*****************************
  public static String getString(String key, String... def) {
    return prefs.getString(key, def.length > 0 ? def[0] : null);
  }

  public static boolean getBoolean(String key, boolean... def) {
    return prefs.getBoolean(key, def.length > 0 ? def[0] : false);
  }

  public static int getInt(String key, int... def) {
    return prefs.getInt(key, def.length > 0 ? def[0] : 0);
  }

  public static long getLong(String key, long... def) {
    return prefs.getLong(key, def.length > 0 ? def[0] : 0);
  }

  public static Set<String> getStringSet(String key) {
    // Copies the stored set, so callers can change the result without altering the set held by
    // SharedPreferences.
    Set<String> result = new HashSet<>();
    result.addAll(prefs.getStringSet(key, new HashSet<String>()));
    return result;
  }
  public static SharedPreferences.Editor edit() {
    return prefs.edit();
  }

  /*
   * 以 getKey() 为key, 将对象以json保存
   */
  public static <M extends Rememberable> M save(M data) {
    if (data == null) {
      return null;
    }
    // apply() writes asynchronously; the same object is returned for chaining.
    edit().putString(data.getKey(), GsonUtils.getGson().toJson(data)).apply();
    return data;
  }

  /**
   * 根据key 存取对象
   */
  public static <M extends Rememberable> M loadByKey(String key, Class<M> type) {
    M result = null;
    try {
      // A missing key gives a null string, which Gson turns into null. Bad JSON is caught and also
      // gives null.
      result = type != null && key != null ? GsonUtils.getGson().fromJson(getString(key), type) : null;
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * loadByKey 的简便方法
   */
  public static <M extends Rememberable> M load(Class<M> clz) {
    // Uses the class name as the key, so it finds only objects whose getKey returns their class
    // name.
    return clz == null ? null : loadByKey(clz.getName(), clz);
  }

  /**
   * loadByKey 的简便方法
   */
  public static <M extends Rememberable> M reload(M m) {
    // Uses the runtime class of m, so a subclass instance is reloaded as that subclass.
    return m == null ? null : (M) loadByKey(m.getKey(), m.getClass());
  }

  /**
   * 将变量从 SharedPreferences 删掉
   */
  public static void removeKey(String key) {
    if (key != null) {
      edit().remove(key).apply();
    }
  }

  /**
   * 删除存储
   */
  public static <M extends Rememberable> M delete(M m) {
    if (m != null) {
      removeKey(m.getKey());
    }
    return m;
  }
  //*****************************使用前必须init*****************************
}
