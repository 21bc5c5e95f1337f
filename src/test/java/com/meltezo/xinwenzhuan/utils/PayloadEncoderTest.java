package com.meltezo.xinwenzhuan.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import org.junit.Test;

public class PayloadEncoderTest {

    @Test
    public void payloadIsGzippedUtf8AsOneLineOfBase64() throws Exception {
        String json = "{\"adId\":\"a1\",\"model\":\"测试\"}";
        String encoded = PayloadEncoder.encode(json);
        assertEquals(-1, encoded.indexOf('\n'));
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        assertEquals(json, new String(out.toByteArray(), "UTF-8"));
    }
}
