package com.android.lib_http.converter;

import com.android.lib_http.ParamsBuilder;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The one factory ApiClient installs on both sides of a call:
 * - getInterceptor() adds the common pkgname parameter to a request that lacks it. ParamsBuilder
 *   puts it in every map it builds; this covers the calls that send no such map (header-only GETs,
 *   single @Field forms). The base-key header is not common: each API method passes its own, and
 *   some calls deliberately send none.
 * - the converter reads a body with Gson into the declared type: the `{code, message,
 *   result|data|info}` envelope into BaseResponse (whose field names say where each part goes), or
 *   a bare model for the endpoints without an envelope. A String is the raw body.
 */
public class HttpConverterFactory extends Converter.Factory {

    private static final String PKGNAME = "pkgname";

    private final Gson gson;

    private HttpConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static HttpConverterFactory create() {
        return new HttpConverterFactory(new Gson());
    }

    public Interceptor getInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(addCommonParams(chain.request()));
            }
        };
    }

    private static Request addCommonParams(Request request) {
        // The value ParamsBuilder puts in every map.
        String pkgname = String.valueOf(ParamsBuilder.create().build().get(PKGNAME));
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < form.size(); i++) {
                if (PKGNAME.equals(form.name(i))) {
                    return request;
                }
                builder.addEncoded(form.encodedName(i), form.encodedValue(i));
            }
            builder.add(PKGNAME, pkgname);
            return request.newBuilder().method(request.method(), builder.build()).build();
        }
        if (request.body() == null && request.url().queryParameter(PKGNAME) == null) {
            HttpUrl url = request.url().newBuilder().addQueryParameter(PKGNAME, pkgname).build();
            return request.newBuilder().url(url).build();
        }
        return request;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    try {
                        return value.string();
                    } finally {
                        value.close();
                    }
                }
            };
        }
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                JsonReader reader = gson.newJsonReader(value.charStream());
                try {
                    return adapter.read(reader);
                } finally {
                    value.close();
                }
            }
        };
    }
}
