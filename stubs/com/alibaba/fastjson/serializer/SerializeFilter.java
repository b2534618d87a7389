/*
 * Stand-in for fastjson's serialize filter type (the product maker's library), as the first
 * commit's com.alibaba.fastjson.a.a.a uses it.
 */
package com.alibaba.fastjson.serializer;

public interface SerializeFilter {
}
