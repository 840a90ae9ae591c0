/*
 * Runs the custom ObjectDeserializer through a hand-built context, so nested values pass through
 * the same deserializer, and checks the Java type each JSON value becomes.
 */
package com.renvalor.gjdj.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.lang.reflect.Type;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class JsonUtilsTest {

    @Test
    public void numbersBecomeIntegerLongOrDouble() {
        final JsonUtils.ObjectDeserializer deserializer = new JsonUtils.ObjectDeserializer();
        // The context calls the deserializer again, so nested arrays and objects get the same
        // number rules as the top level.
        JsonDeserializationContext context = new JsonDeserializationContext() {
            @Override
            public <T> T deserialize(JsonElement json, Type type) {
                return (T) deserializer.deserialize(json, type, this);
            }
        };
        Map<String, Object> map = (Map<String, Object>) context.deserialize(JsonParser.parseString(
                "{\"int\":3,\"neg\":-2147483648,\"whole\":2.0,\"exp\":1e2,\"long\":2147483648,\"max\":9223372036854775807,"
                        + "\"huge\":100000000000000000000,\"double\":2.5,\"text\":\"5\",\"yes\":true,\"none\":null,"
                        + "\"list\":[1,3000000000,0.5,[]]}"), Object.class);
        // A whole number that fits an int becomes Integer, even when written 2.0 or 1e2. Beyond
        // int but within long gives Long, as with 2147483648 and Long.MAX_VALUE. 1e20 exceeds long
        // and becomes Double, as fractions do.
        assertEquals(Integer.valueOf(3), map.get("int"));
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), map.get("neg"));
        assertEquals(Integer.valueOf(2), map.get("whole"));
        assertEquals(Integer.valueOf(100), map.get("exp"));
        assertEquals(Long.valueOf(2147483648L), map.get("long"));
        assertEquals(Long.valueOf(Long.MAX_VALUE), map.get("max"));
        assertEquals(Double.valueOf(1e20), map.get("huge"));
        assertEquals(Double.valueOf(2.5), map.get("double"));
        assertEquals("5", map.get("text"));
        assertEquals(Boolean.TRUE, map.get("yes"));
        // A JSON null keeps its key, mapped to null.
        assertTrue(map.containsKey("none"));
        assertNull(map.get("none"));
        // Arrays come back as Object[], not lists, and each element, including an empty nested
        // array, is typed by the same rules.
        assertArrayEquals(new Object[]{1, 3000000000L, 0.5, new Object[0]}, (Object[]) map.get("list"));
    }
}
