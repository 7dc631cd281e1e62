package c.b.libccb.util;

import c.b.libccb.model.Result;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * JSON form of the bridge messages: a {@link Result} is written as {"list":[...],"type":n}.
 */
public final class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    /**
     * Reads only the envelope of a message, enough to tell its type; the list items stay untyped.
     * Returns null for text that is not a message.
     */
    public static Result parseResult(String json) {
        return parseResult(json, Result.class);
    }

    /**
     * Reads a message with typed list items, for example
     * {@code new TypeToken<Result<AvpScanResult>>(){}.getType()}. Returns null for text that is not
     * a message.
     */
    public static <T> Result<T> parseResult(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes a message as JSON.
     */
    public static String result2json(Result result) {
        return GSON.toJson(result);
    }
}
