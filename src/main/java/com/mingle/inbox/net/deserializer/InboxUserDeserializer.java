/*
 * Turns a JSON element into an InboxUser through a Gson of its own that maps camelCase field names
 * to snake_case keys. Only JSON objects are read; anything else yields null instead of an error.
 */
package com.mingle.inbox.net.deserializer;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mingle.inbox.model.InboxUser;

import java.lang.reflect.Type;

/**
 * Reads an inbox user by the field names of InboxUser; a JSON null or a non-object gives null.
 */
public class InboxUserDeserializer implements JsonDeserializer<InboxUser> {

    /**
     * Static and shared, as a Gson instance is thread-safe. It is used instead of context, because
     * the context would hand InboxUser back to this deserializer wherever that is registered.
     * Nested fields use this Gson's defaults, not adapters registered elsewhere.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    @Override
    public InboxUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON null, a primitive or an array gives null here rather than a parse error.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        return GSON.fromJson(json, InboxUser.class);
    }
}
