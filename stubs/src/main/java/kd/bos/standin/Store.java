// Stand-in for the host platform's data storage: records in memory, entity name -> records by id.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public class Store {

    private static final Map<String, TreeMap<Long, DynamicObject>> RECORDS = new HashMap<>();
    private static long lastId;

    public static synchronized void clear() {
        RECORDS.clear();
        lastId = 0;
    }

    /** Keeps a copy of the record, its basedata fields as ids. */
    public static synchronized void put(String entity, DynamicObject record) {
        DynamicObject stored = copy(record, false);
        long id = (Long) stored.getPkValue();
        lastId = Math.max(lastId, id);
        RECORDS.computeIfAbsent(entity, e -> new TreeMap<>()).put(id, stored);
    }

    public static synchronized long nextId() {
        return ++lastId;
    }

    /** The stored record of that id, or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        TreeMap<Long, DynamicObject> records = RECORDS.get(entity);
        return id == null || records == null ? null : records.get(Long.valueOf(id.toString()));
    }

    /** The stored records that pass every filter, by id. */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> selected = new ArrayList<>();
        for (DynamicObject record : RECORDS.getOrDefault(entity, new TreeMap<>()).values()) {
            boolean passed = true;
            for (QFilter filter : filters) {
                passed = passed && (filter == null || filter.test(record));
            }
            if (passed) {
                selected.add(record);
            }
        }
        return selected;
    }

    /** The value at a path such as {@code masterid.number}; a basedata value gives its id. */
    public static Object value(DynamicObject record, String path) {
        Object value = record;
        String entity = null;
        for (String field : path.split("\\.")) {
            DynamicObject current = value instanceof DynamicObject ? (DynamicObject) value : find(entity, value);
            if (current == null) {
                return null;
            }
            DynamicProperty property = current.getDynamicObjectType().getProperty(field);
            value = current.get(field);
            entity = property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId() : null;
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
        }
        return value;
    }

    /** A deep copy; its basedata fields hold the records they name where resolve is set, else their ids. */
    public static DynamicObject copy(DynamicObject source, boolean resolve) {
        DynamicObject target = new DynamicObject(source.getDynamicObjectType());
        fill(target, source, resolve);
        return target;
    }

    /** Sets the target's fields from the source's, as {@link #copy} does; target and source may be one. */
    public static void fill(DynamicObject target, DynamicObject source, boolean resolve) {
        for (DynamicProperty property : source.getDynamicObjectType().getProperties()) {
            Object value = source.get(property.getName());
            if (property instanceof BasedataProp) {
                Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
                DynamicObject record = resolve ? find(((BasedataProp) property).getBaseEntityId(), id) : null;
                value = resolve ? (record == null ? null : copy(record, true)) : id;
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, resolve));
                }
                value = rows;
            }
            target.set(property.getName(), value);
        }
    }
}
