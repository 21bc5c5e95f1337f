package com.android.lib_http.converter;

import static org.junit.Assert.assertEquals;

import com.android.lib_http.ApiError;
import com.android.lib_http.BaseResponse;
import com.android.lib_http.ResponseMapper;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.observers.TestObserver;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;

public class HttpConverterFactoryTest {

    static class Item {
        String name;
        int count;
    }

    private static final Type ITEM_RESPONSE = new TypeToken<BaseResponse<Item>>() {}.getType();

    @SuppressWarnings("unchecked")
    private static BaseResponse<Item> convert(String body) throws Exception {
        return (BaseResponse<Item>) HttpConverterFactory.create()
                .responseBodyConverter(ITEM_RESPONSE, new Annotation[0], null)
                .convert(ResponseBody.create(MediaType.get("application/json"), body));
    }

    @Test
    public void payloadUnderDataIsReadAsResult() throws Exception {
        BaseResponse<Item> response = convert("{\"code\":200,\"message\":\"\",\"data\":{\"name\":\"video\",\"count\":1}}");
        assertEquals("video", response.result.name);
    }

    @Test
    public void errorCodeBecomesApiError() throws Exception {
        BaseResponse<Item> response = convert("{\"code\":20012,\"message\":\"logged in elsewhere\"}");

        TestObserver<Item> observer = new ResponseMapper<Item>().apply(response).test();
        observer.assertNoValues();
        ApiError error = (ApiError) observer.errors().get(0);
        assertEquals(20012, error.getCode());
        assertEquals("logged in elsewhere", error.getErrorMessage());
    }
}
