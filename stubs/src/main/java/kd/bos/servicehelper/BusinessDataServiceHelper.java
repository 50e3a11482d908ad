// Stand-in for the host platform's BusinessDataServiceHelper: whole records, their basedata fields filled.
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class BusinessDataServiceHelper {

    /** Page pageIndex (from 0) of pageSize records, ordered by the orderBy field (null: by id). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters,
                                       String orderBy, int pageIndex, int pageSize) {
        List<DynamicObject> records = Store.select(entity, filters);
        if (orderBy != null) {
            records.sort(Comparator.comparing(record -> (Comparable) Store.value(record, orderBy),
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return records.stream().skip((long) pageIndex * pageSize).limit(pageSize)
                .map(record -> Store.copy(record, true)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return Store.select(entity, filters).stream().map(record -> Store.copy(record, true)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] records = load(entity, selectProperties, filters);
        return records.length == 0 ? null : records[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        DynamicObject record = Store.find(entity, pk);
        return record == null ? null : Store.copy(record, true);
    }

    /** Turns the ids held in basedata fields, entry rows included, into the records they name. */
    public static void loadRefence(Object[] objects, IDataEntityType type) {
        for (Object object : objects) {
            Store.fill((DynamicObject) object, (DynamicObject) object, true);
        }
    }
}
