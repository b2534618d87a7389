/*
 * Stand-in for fastjson's parser features (the product maker's library): the type the first
 * commit's com.alibaba.fastjson.a.a.a keeps an array of.
 */
package com.alibaba.fastjson.parser;

public enum Feature {
}
