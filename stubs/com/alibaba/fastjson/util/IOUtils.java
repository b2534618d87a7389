/*
 * Stand-in for fastjson's IO helpers (the product maker's library): the charset the first
 * commit's com.alibaba.fastjson.a.a.a defaults to.
 */
package com.alibaba.fastjson.util;

import java.nio.charset.Charset;

public class IOUtils {
    public static final Charset UTF8 = Charset.forName("UTF-8");
}
