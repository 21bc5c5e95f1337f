/*
 * Holds a fixed list of twenty phone-number strings, built once when the singleton is first
 * requested, and answers whether a given string is exactly one of them.
 */
package com.meltezo.xinwenzhuan.helper;

import com.galriria.base.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneWhitelist {

    private List<String> phones;

    public static PhoneWhitelist getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes the holder class only on the first getInstance call, and class
     * initialization runs once, so concurrent callers share one instance without locking.
     */
    private static class SingletonHolder {
        private static final PhoneWhitelist INSTANCE = new PhoneWhitelist();
    }

    private PhoneWhitelist() {
        if (ListUtil.isEmpty(phones)) {
            phones = new ArrayList<>(20);
            phones.add("10000000001");
            phones.add("10000000002");
            phones.add("10000000003");
            phones.add("10000000004");
            phones.add("10000000005");
            phones.add("10000000006");
            phones.add("10000000007");
            phones.add("10000000008");
            phones.add("10000000009");
            phones.add("10000000010");
            phones.add("10000000011");
            phones.add("10000000012");
            phones.add("10000000013");
            phones.add("10000000014");
            phones.add("10000000015");
            phones.add("10000000016");
            phones.add("10000000017");
            phones.add("10000000018");
            phones.add("10000000019");
            phones.add("10000000020");
        }
    }

    /**
     * Matching is exact string equality through List.contains, so a number with spaces or a
     * country prefix does not match; null returns false.
     */
    public boolean isWhitelisted(String phone) {
        return phones != null && phones.contains(phone);
    }
}
