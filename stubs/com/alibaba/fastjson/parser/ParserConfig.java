/*
 * Stand-in for fastjson's parser configuration (the product maker's library): the shared
 * instance the first commit's com.alibaba.fastjson.a.a.a starts with.
 */
package com.alibaba.fastjson.parser;

public class ParserConfig {
    private static final ParserConfig GLOBAL = new ParserConfig();

    public static ParserConfig getGlobalInstance() {
        return GLOBAL;
    }
}
