/*
 * Stand-in for fastjson's JSON facade (com.alibaba.fastjson is the product maker's library): the
 * calls the app makes, handed on to gson.
 */
package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public abstract class JSON {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(String.class, new TextAdapter())
            .registerTypeAdapter(Method.class, new MethodSerializer())
            .create();

    public static <T> T parseObject(String text, Class<T> clazz) {
        return GSON.fromJson(text, clazz);
    }

    /**
     * The object as a JSON tree; its toString is the JSON text.
     */
    public static Object b(Object javaObject) {
        return GSON.toJsonTree(javaObject);
    }

    /**
     * A String field takes any JSON value: an object or array as its JSON text.
     */
    static class TextAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            switch (in.peek()) {
                case NULL:
                    in.nextNull();
                    return null;
                case BOOLEAN:
                    return String.valueOf(in.nextBoolean());
                case BEGIN_OBJECT:
                case BEGIN_ARRAY:
                    return JsonParser.parseReader(in).toString();
                default:
                    return in.nextString();
            }
        }
    }

    /**
     * A method as its name, return type and parameter types.
     */
    static class MethodSerializer implements JsonSerializer<Method> {
        @Override
        public JsonElement serialize(Method method, Type type, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            json.addProperty("name", method.getName());
            json.addProperty("returnType", method.getReturnType().getName());
            JsonArray parameterTypes = new JsonArray();
            for (Class<?> parameterType : method.getParameterTypes()) {
                parameterTypes.add(parameterType.getName());
            }
            json.add("parameterTypes", parameterTypes);
            return json;
        }
    }
}
