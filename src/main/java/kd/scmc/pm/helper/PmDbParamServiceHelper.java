/*
 * Reads one parameter value from the t_pm_dbparam table over the SCM route. It returns the fvalue
 * of the first row whose fkey matches, or null when no row matches, and the DataSet is closed by
 * try-with-resources once the value is read.
 */
package kd.scmc.pm.helper;

import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 采购参数表（t_pm_dbparam）读取
 */
public class PmDbParamServiceHelper {

    /**
     * 读取参数值
     *
     * @param key 参数标识
     * @return 参数值，无此参数时为 null
     */
    public static String getValue(String key) {
        try (DataSet rowSet = DB.queryDataSet(PmDbParamServiceHelper.class.getName(), DBRoute.of("SCM"),
                "SELECT fvalue FROM t_pm_dbparam WHERE fkey = ?", new Object[]{key})) {
            Iterator<Row> rows = rowSet.iterator();
            return rows.hasNext() ? (String) rows.next().get("fvalue") : null;
        }
    }
}
