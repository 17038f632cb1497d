/*
 * Small string joins: append a suffix to a text, optionally onto an existing builder, or start a
 * builder from a text.
 */
package helpers.text.builder.util;

public class TextHelper {
    public static String concat(String text, String suffix) {
        return text + suffix;
    }

    public static String concat(StringBuilder builder, String text, String suffix) {
        return builder.append(text).append(suffix).toString();
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }
}
