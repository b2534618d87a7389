/*
 * Holds the settings for JSON conversion: a charset, serializer and parser configs, feature and
 * filter arrays, per-class filters and one string value. The constructor fills in UTF-8, the
 * global SerializeConfig and ParserConfig, and empty arrays. As a result, only the map and string
 * getters can return null before their setters run.
 */
package com.alibaba.fastjson.a.a;

import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.IOUtils;

import java.nio.charset.Charset;
import java.util.Map;

public class a {

    private Charset                     a;

    private SerializeConfig             b;
    private ParserConfig                c;

    private SerializerFeature[]         d;
    private SerializeFilter[]           e_3;
    private Feature[]                   f;

    private Map<Class<?>, SerializeFilter> g;
    private String                      h_2;

    public a(){
        a = IOUtils.UTF8;

        b = SerializeConfig.getGlobalInstance();
        c = ParserConfig.getGlobalInstance();

        d = new SerializerFeature[0];
        e_3 = new SerializeFilter[0];
        f = new Feature[0];
    }

    public SerializeConfig a() {
        return b;
    }

    public void a(SerializeConfig b) {
        this.b = b;
    }

    public ParserConfig b() {
        return c;
    }

    public void a(ParserConfig c) {
        this.c = c;
    }

    public SerializerFeature[] c() {
        return d;
    }

    /**
     * The varargs array is stored as passed, without a copy.
     */
    public void a(SerializerFeature... d) {
        this.d = d;
    }

    public SerializeFilter[] d() {
        return e_3;
    }

    public void a(SerializeFilter... e_3) {
        this.e_3 = e_3;
    }

    public Feature[] e() {
        return f;
    }

    public void a(Feature... f) {
        this.f = f;
    }

    public Map<Class<?>, SerializeFilter> f() {
        return g;
    }

    /**
     * A null map is ignored. Each filter is registered on the SerializeConfig held at call time,
     * so a later a(SerializeConfig) swaps in a config without these filters; set the config first.
     */
    public void a(Map<Class<?>, SerializeFilter> g) {
        if (g != null) {
            for (Map.Entry<Class<?>, SerializeFilter> entry : g.entrySet()) {
                b.addFilter(entry.getKey(), entry.getValue());
            }

            this.g = g;
        }
    }

    public String g() {
        return h_2;
    }

    public void a(String h_2) {
        this.h_2 = h_2;
    }

    public Charset h() {
        return a;
    }

    public void a(Charset a) {
        this.a = a;
    }
}
