// Stand-in for the host platform's EntityMetadataCache: entity types read from metadata/<entity>.properties.
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String entity) {
        MainEntityType type = TYPES.get(entity);
        if (type == null) {
            type = read(entity);
            TYPES.put(entity, type);
        }
        return type;
    }

    /** One line a field: {@code field=type[,required]}, an entry's fields as {@code entry.field=type}. */
    private static MainEntityType read(String entity) {
        InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + entity + ".properties");
        if (in == null) {
            throw new IllegalArgumentException("No metadata for entity " + entity);
        }
        MainEntityType type = new MainEntityType(entity);
        type.addProperty(new DynamicProperty("id", "long", false, null));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String field = line.substring(0, line.indexOf('=')).trim();
                String[] kind = line.substring(line.indexOf('=') + 1).trim().split(",");
                boolean required = kind.length > 1 && "required".equals(kind[1].trim());
                DynamicObjectType owner = type;
                int dot = field.indexOf('.');
                if (dot > 0) {
                    owner = type.getProperty(field.substring(0, dot)).getEntryType();
                    field = field.substring(dot + 1);
                }
                owner.addProperty(property(field, kind[0].trim(), required));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read metadata of " + entity, e);
        }
        return type;
    }

    private static DynamicProperty property(String field, String kind, boolean required) {
        if (kind.startsWith("basedata:")) {
            return new BasedataProp(field, required, kind.substring("basedata:".length()));
        }
        DynamicObjectType entryType = null;
        if ("entry".equals(kind)) {
            entryType = new DynamicObjectType(field);
            entryType.addProperty(new DynamicProperty("id", "long", false, null));
        }
        return new DynamicProperty(field, kind, required, entryType);
    }
}
