// Stand-in for the host platform's QueryServiceHelper: flat rows of selected field paths.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class QueryServiceHelper {

    /** @param selectFields {@code path [as alias]}, comma separated; a row's field is named by its alias or path */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        String[] fields = selectFields.split(",");
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (int i = 0; i < fields.length; i++) {
            String[] pathAndAlias = fields[i].trim().split("\\s+(?i:as)\\s+");
            fields[i] = pathAndAlias[0].trim();
            rowType.addProperty(new DynamicProperty(pathAndAlias[pathAndAlias.length - 1].trim(), null, false, null));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject record : Store.select(entity, filters)) {
            DynamicObject row = new DynamicObject(rowType);
            int i = 0;
            for (DynamicProperty column : rowType.getProperties()) {
                row.set(column.getName(), Store.value(record, fields[i++]));
            }
            rows.add(row);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
