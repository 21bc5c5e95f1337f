/*
 * Wraps two named preference stores: "msg", holding a JSON list of message ids with times, and
 * "keepalive", holding a begin time, last time and status string. Each accessor opens its store
 * afresh, and the message list is read and written whole through Gson.
 */
package com.meltezo.xinwenzhuan.helper;

import android.support.annotation.NonNull;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.google.gson.reflect.TypeToken;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.NamedPreferences;

import java.util.ArrayList;
import java.util.List;

public class HPrefName {

	public static class Msg {
		static NamedPreferences getMsgPrefs() {
			return new NamedPreferences("msg");
		}

		public static List<MsgIdTime> getMsgIdTimes() {
			List<MsgIdTime> list;
			// Unparseable stored JSON yields an empty list instead of an exception, and a missing
			// key uses "[]" as the default, which also parses to an empty list.
			try {
				list = GsonUtils.getGson()
						.fromJson(getMsgPrefs().getString("msg_ids1", new String[]{"[]"}), new TypeToken<List<MsgIdTime>>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				list = new ArrayList<>();
			}
			return list;
		}

		public static void saveMsgIdTimes(List<MsgIdTime> ids) {
			// The whole list is serialized and overwrites the previous value under the same key.
			getMsgPrefs().edit().putString("msg_ids1", GsonUtils.getGson().toJson(ids)).commit();
		}

		public static class MsgIdTime extends BaseVm implements Comparable {
			public String id;
			public long time;

			@Override
			public int compareTo(@NonNull Object t) {
				return compareByTime((MsgIdTime) t);
			}

			public int compareByTime(@NonNull MsgIdTime t) {
				// Orders by ascending time, so sorting puts the oldest first; Long.compare avoids
				// the overflow a subtraction could give.
				return Long.compare(this.time, t.time);
			}
		}
	}

	public static class KeepAlivePrefs {
		static NamedPreferences getKeepAlivePrefs() {
			return new NamedPreferences("keepalive");
		}

		public static void setBeginTime(long beginTime) {
			getKeepAlivePrefs().edit().putLong("btime", beginTime).apply();
		}

		public static long getBeginTime() {
			// -1 is passed as the default, marking a begin time that was never set.
			return getKeepAlivePrefs().getLong("btime", new long[]{-1L});
		}

		public static String getStatus() {
			return getKeepAlivePrefs().getString("status", new String[]{"unknown"});
		}

		public static void setStatus(String status) {
			getKeepAlivePrefs().edit().putString("status", status).apply();
		}

		public static long getLastTime() {
			return getKeepAlivePrefs().getLong("last_time", new long[]{-1L});
		}

		public static void setLastTime(long lastTime) {
			getKeepAlivePrefs().edit().putLong("last_time", lastTime).apply();
		}

	}

}
