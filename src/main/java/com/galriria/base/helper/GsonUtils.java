/*
 * Holds one shared Gson instance and a fromJson that logs parse errors and returns null instead of
 * throwing.
 */
package com.galriria.base.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.lang.reflect.Modifier;

@SuppressWarnings("UnusedDeclaration")
public class GsonUtils {
  //序列化时排除 final, static, transient, volatile 字段
  private static Gson gson = new GsonBuilder()
      .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC, Modifier.TRANSIENT, Modifier.VOLATILE)
      .create();

  private static JsonParser jsonParser = new JsonParser();

  public static Gson getGson() {
    return gson;
  }

  public static <M> M fromJson(String json, Class<M> classOfT) {
    M o = null;
    try {
      o = getGson().fromJson(json, classOfT);
    } catch (Exception e) {
      LogUtils.error(e.toString());
    }
    return o;
  }
}
