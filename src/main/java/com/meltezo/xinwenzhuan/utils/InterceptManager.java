/*
 * Serves WebView resource requests for matching URLs from an OkHttp disk cache. A caller first
 * asks shouldIntercept; then an intercept method fetches the URL through the shared client and
 * wraps the body stream in an smtt or android.webkit WebResourceResponse, or returns null. A
 * network interceptor rewrites cache headers so the cache keeps entries far longer than servers
 * ask. getInstance gives the one instance, built from Builder defaults.
 */
package com.meltezo.xinwenzhuan.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.OkHttpInstrumentation;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.galriria.base.helper.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Instrumented
public class InterceptManager {

	private static final String TAG = InterceptManager.class.getSimpleName();

	private long maxCacheSize;
	private String cachePath;
	private String[] urlPatterns;
	private File cacheDirectory;
	private OkHttpClient okHttpClient;
	private List<Pattern> patterns;

	/**
	 * Patterns are compiled and the directory created before the Cache is built on it, and every
	 * request shares this one client and cache.
	 */
	private InterceptManager(Builder builder) {
		this.cachePath = builder.cachePath;
		this.maxCacheSize = builder.maxCacheSize;
		this.urlPatterns = builder.urlPatterns;
		compilePatterns();
		cacheDirectory = createCacheDir();
		Cache cache = new Cache(cacheDirectory, maxCacheSize);
		okHttpClient = new OkHttpClient.Builder().cache(cache).addNetworkInterceptor(new CacheControlInterceptor()).build();
	}

	/**
	 * Holder is initialized on the first getInstance call, and JVM class initialization makes that
	 * creation happen once across threads.
	 */
	private static class Holder {
		private static InterceptManager instance = new Builder().build();
	}

	public static InterceptManager getInstance() {
		return Holder.instance;
	}

	private File createCacheDir() {
		File dir = new File(cachePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * With no patterns the list stays null, and shouldIntercept then returns false for every URL.
	 */
	private void compilePatterns() {
		if (urlPatterns != null && urlPatterns.length > 0) {
			patterns = new ArrayList<>();
			for (String pattern : urlPatterns) {
				patterns.add(Pattern.compile(pattern));
			}
		}
	}

	public boolean shouldIntercept(String url) {
		boolean isNeedIntercept = false;
		if (patterns != null && patterns.size() > 0) {
			for (Pattern pattern : patterns) {
				Matcher matcher = pattern.matcher(url);
				// find() accepts a match anywhere, but the default pattern is anchored with ^ and
				// $, so it must cover the whole URL.
				if (matcher.find()) {
					isNeedIntercept = true;
					break;
				}
			}
		}
		LogUtils.log(TAG, new Object[]{"isNeedIntercept:" + isNeedIntercept + " , url== " + url});
		return isNeedIntercept;
	}

	public WebResourceResponse interceptLegacyRequest(WebResourceRequest request) {
		return interceptUrl(request.getUrl().toString());
	}

	public WebResourceResponse interceptUrl(String url) {
		WebResourceResponse webResourceResponse = null;

		InputStream inputStream = fetchResource(url);
		if (inputStream != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			String mimeType = mime.getMimeTypeFromExtension(extension);
			String encoding = "";
			webResourceResponse = new WebResourceResponse(mimeType, encoding, inputStream);
		}

		return webResourceResponse;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public android.webkit.WebResourceResponse interceptRequest(android.webkit.WebResourceRequest request) {
		return interceptLegacyUrl(request.getUrl().toString());
	}

	public android.webkit.WebResourceResponse interceptLegacyUrl(String url) {
		android.webkit.WebResourceResponse webResourceResponse = null;

		InputStream inputStream = fetchResource(url);
		if (inputStream != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			String mimeType = mime.getMimeTypeFromExtension(extension);
			String encoding = "";
			webResourceResponse = new android.webkit.WebResourceResponse(mimeType, encoding, inputStream);
		}

		return webResourceResponse;
	}

	/**
	 * Runs the request synchronously on the calling thread. The caller owns a returned stream and
	 * must close it. An unsuccessful response has its body closed here, and an IOException leaves
	 * response null, so null is returned.
	 */
	private InputStream fetchResource(String url) {
		Response response = null;
		Request.Builder requestBuilder = new Request.Builder().url(url);
		Request request = requestBuilder.build();
		try {
			response = OkHttpInstrumentation.newCall3(okHttpClient, request).execute();
			if (response.cacheResponse() != null) {
				Log.d("WebCacheLog", String.format("webCache from cache: %s", url));
			} else {
				Log.d("WebCacheLog", String.format("webCache from server: %s", url));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null) {
			if (response.isSuccessful() && response.body() != null) {
				return response.body().byteStream();
			}
			if (response.body() != null) {
				response.body().close();
			}
		}
		return null;
	}

	/**
	 * 设置资源缓存强制使用okHttp缓存的时间
	 */
	private static class CacheControlInterceptor implements Interceptor {
		@Override
		public Response intercept(Interceptor.Chain chain) throws IOException {
			Request originRequest = chain.request();
			long maxAge = 3153600000L;
			return chain.proceed(originRequest).newBuilder().removeHeader("pragma")
					.removeHeader("Cache-Control")
					.header("Cache-Control", "max-age=" + maxAge)
					.build();
		}
	}

	public static class Builder {

		private long maxCacheSize;
		private String cachePath;
		private String[] urlPatterns;

		public Builder() {
			// 100 * 1024 * 1024 = 104857600 bytes, which fits in an int before widening to long.
			maxCacheSize = 100 * 1024 * 1024;
			urlPatterns = new String[]{
					"^((http|https)://)?(www.)?(vendor.example|newsportal.example){1}\\S*(.css|.js|.ico|.png|.jpg|.html|.htm)(\\?\\S{1,10}=\\S{1,5})?$"
			};
			cachePath = PathManager.getInstance().getCachePath();
		}

		public InterceptManager build() {
			return new InterceptManager(this);
		}
	}

}
