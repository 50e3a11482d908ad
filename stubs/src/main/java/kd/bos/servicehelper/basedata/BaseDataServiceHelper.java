// Stand-in for the host platform's BaseDataServiceHelper: which basedata records an org may use.
package kd.bos.servicehelper.basedata;

import java.util.Arrays;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** Keeps the records that the org created and those that no org created. */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", QCP.in, Arrays.asList(orgId, null));
    }
}
