// Stand-in for the sibling purchase app's CurrencyHelper: an org's accounting setup held in the store.
package kd.scmc.pmp.business.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class CurrencyHelper {

    /** baseCurrencyID and exchangeRateTableID of the org's accounting setup, or null where it has none. */
    public static Map<String, Long> getCurrencyAndExRateTable(Long orgId) {
        List<DynamicObject> setups = Store.select("accountingsetup", new QFilter[]{new QFilter("org", QCP.equals, orgId)});
        if (setups.isEmpty()) {
            return null;
        }
        Map<String, Long> result = new HashMap<>();
        result.put("baseCurrencyID", setups.get(0).getLong("basecurrency"));
        result.put("exchangeRateTableID", setups.get(0).getLong("exratetable"));
        return result;
    }
}
