package com.renvalor.gjdj.activity;

import com.renvalor.gjdj.util.FormatUtils;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

public class NewsDetailActivityTest {

    @Test
    public void articleTextIsEscapedForASingleQuotedScriptString() throws Exception {
        Method escape = NewsDetailActivity.class.getDeclaredMethod("escapeJsString", String.class);
        escape.setAccessible(true);
        assertEquals("a\\'b\\\"c\\\\d\\n\\r\\x2541\\x3c/script\\x3e\\u2028\\u0001中",
                escape.invoke(null, "a'b\"c\\d\n\r%41</script>\u2028\u0001中"));
        // braces are escaped so that a title's "{1}" is not filled with the content
        assertEquals("javascript:callback('\\x7b1\\x7d','x')", FormatUtils.formatPlaceholders(
                "javascript:callback('{0}','{1}')", escape.invoke(null, "{1}"), escape.invoke(null, "x")));
    }
}
