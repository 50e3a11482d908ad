// Stand-in for the host platform's data setup: fills the store, the SQL tables and the request context from a JSON file.
package kd.bos.standin;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;

public class DataLoader {

    /**
     * Reads {@code {"context": {...}, "entities": {"<entity>": [records]}, "tables": {"<table>": [rows]}}}:
     * basedata fields given as ids, entry rows as nested lists.
     */
    public static void load(String path) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Map<String, Object> context = plainObject(data.getAsJsonObject("context"));
        RequestContext.set(new RequestContext(((Number) context.get("orgId")).longValue(),
                ((Number) context.get("userId")).longValue(), (String) context.get("accountId"),
                (String) context.get("tenantCode"), (String) context.get("tenantId")));
        Store.clear();
        for (Map.Entry<String, JsonElement> entity : entries(data, "entities")) {
            for (JsonElement record : entity.getValue().getAsJsonArray()) {
                Store.put(entity.getKey(), record(EntityMetadataCache.getDataEntityType(entity.getKey()), record.getAsJsonObject()));
            }
        }
        DB.reset();
        for (Map.Entry<String, JsonElement> table : entries(data, "tables")) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                Map<String, Object> values = plainObject(row.getAsJsonObject());
                String marks = String.join(",", Collections.nCopies(values.size(), "?"));
                DB.execute(DBRoute.of("standin"), "INSERT INTO " + table.getKey() + " (" + String.join(",", values.keySet())
                        + ") VALUES (" + marks + ")", values.values().toArray());
            }
        }
    }

    /** JSON as plain Java values: whole numbers as Long, other numbers as BigDecimal, objects as maps, arrays as lists. */
    public static Object plain(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            return plainObject(json.getAsJsonObject());
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : json.getAsJsonArray()) {
                list.add(plain(item));
            }
            return list;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            return number.stripTrailingZeros().scale() <= 0 ? (Object) number.longValueExact() : number;
        }
        return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
    }

    private static Map<String, Object> plainObject(JsonObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            map.put(entry.getKey(), plain(entry.getValue()));
        }
        return map;
    }

    private static Iterable<Map.Entry<String, JsonElement>> entries(JsonObject data, String member) {
        return data.has(member) ? data.getAsJsonObject(member).entrySet() : Collections.<Map.Entry<String, JsonElement>>emptySet();
    }

    private static DynamicObject record(DynamicObjectType type, JsonObject json) {
        DynamicObject record = new DynamicObject(type);
        for (Map.Entry<String, JsonElement> field : json.entrySet()) {
            DynamicProperty property = type.getProperty(field.getKey());
            if (property != null && property.getEntryType() != null) {
                for (JsonElement row : field.getValue().getAsJsonArray()) {
                    record.getDynamicObjectCollection(field.getKey()).add(record(property.getEntryType(), row.getAsJsonObject()));
                }
            } else {
                record.set(field.getKey(), plain(field.getValue()));
            }
        }
        return record;
    }
}
