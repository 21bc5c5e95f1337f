package com.android.lib_http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;
import org.junit.Test;

public class ParamsBuilderTest {

    @Test
    public void nullValuesAreLeftOutAndPkgnameIsAlwaysSent() {
        Map<String, Object> params = ParamsBuilder.create()
                .add("userId", "42").add("ticket", null).add("pkgname", "other").build();
        assertEquals("42", params.get("userId"));
        assertFalse(params.containsKey("ticket"));
        assertEquals("com.example.newsapp", params.get("pkgname"));
    }
}
