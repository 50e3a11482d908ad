/*
 * Exercises PurApplyForAIServiceImpl's two pushes against fixture data reloaded before each test.
 * pushApply wraps one request in a singleton list and returns the first result. target reads an id
 * from the result's targetBills and loads that bill from the cache, so tests can inspect the bill
 * that was written.
 */
package kd.scmc.pm.mservice.gpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.DataLoader;
import kd.scmc.pm.mservice.api.PurApplyForAIService;

class PurApplyForAIServiceImplTest {

    private final PurApplyForAIService service = new PurApplyForAIServiceImpl();

    @BeforeEach
    void load() throws Exception {
        DataLoader.load("src/test/resources/data.json");
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        return BaseDataAIServiceImplTest.params(keysAndValues);
    }

    private Map<String, Object> pushApply(Object... keysAndValues) {
        return service.pushApplyToPurOrder(Collections.singletonList(map(keysAndValues))).get(0);
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject target(Map<String, Object> result, int index, String idKey, String entity) {
        Object id = ((List<Map<String, Object>>) result.get("targetBills")).get(index).get(idKey);
        return BusinessDataServiceHelper.loadSingleFromCache(id, entity);
    }

    /**
     * compareTo ignores scale, so 10 equals 10.0000000000; actual must be a BigDecimal, or the
     * cast throws.
     */
    private static void assertDecimal(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " <> " + actual);
    }

    /**
     * Application 111 is pushed with supplier 91, with an unknown header field that must not stop
     * the push, and with qty 20 on entry 1111. The order is saved in status A under org 2, and its
     * row links back to 1111. Qty 20 gives base qty 200 and aux qty 10. At 226 / 20 = 11.3 with 26
     * tax on 200, the row matches what calcAllAmount computes at rate 13. The header totals 600,
     * 50 and 650 include the order's other rows.
     */
    @Test
    void pushApplyToPurOrderOverridesAndRecalculates() {
        Map<String, Object> result = pushApply("applyIds", Arrays.asList(111L), "billOverrides", map("supplier", 91L, "nosuchfield", "x"),
                "entryLocators", Collections.singletonList(map("entryId", 1111L, "overrides", map("qty", 20L))));
        assertEquals(true, result.get("success"), String.valueOf(result.get("message")));
        DynamicObject order = target(result, 0, "purOrderId", "pm_purorderbill");
        assertEquals("A", order.getString("billstatus"));
        assertEquals(91L, order.getDynamicObject("supplier").getPkValue());
        assertEquals(2L, order.getDynamicObject("org").getPkValue());
        DynamicObject row = order.getDynamicObjectCollection("billentry").get(0);
        assertEquals(1111L, row.getLong("srcbillentryid"));
        assertDecimal("20", row.getBigDecimal("qty"));
        assertDecimal("200", row.getBigDecimal("baseqty"));
        assertDecimal("10", row.getBigDecimal("auxqty"));
        assertDecimal("10", row.getBigDecimal("price"));
        assertDecimal("200", row.getBigDecimal("amount"));
        assertDecimal("26", row.getBigDecimal("taxamount"));
        assertDecimal("226", row.getBigDecimal("amountandtax"));
        assertDecimal("600", order.getBigDecimal("totalamount"));
        assertDecimal("50", order.getBigDecimal("totaltaxamount"));
        assertDecimal("650", order.getBigDecimal("totalallamount"));
    }

    /**
     * push only reports the count, inside the first targetBills entry, and saves nothing, so order
     * 122 must not exist. save, submit and audit each make two orders, report the count at the top
     * level, and leave the second order in status A, B or C.
     */
    @Test
    void pushApplyToPurOrderEndsWithTargetAction() {
        Map<String, Object> pushed = pushApply("applyIds", Arrays.asList(111L, 112L), "targetAction", "push", "billOverrides", map("supplier", 91L));
        assertEquals(2, ((Map<?, ?>) ((List<?>) pushed.get("targetBills")).get(0)).get("targetBillCount"));
        assertNull(BusinessDataServiceHelper.loadSingleFromCache(122L, "pm_purorderbill"));
        String[][] actions = {{"save", "A"}, {"submit", "B"}, {"audit", "C"}};
        for (String[] action : actions) {
            Map<String, Object> result = pushApply("applyIds", Arrays.asList(111L, 112L), "targetAction", action[0], "billOverrides", map("supplier", 91L));
            assertEquals(2, result.get("targetBillCount"), action[0]);
            assertEquals(action[1], target(result, 1, "purOrderId", "pm_purorderbill").getString("billstatus"), action[0]);
        }
    }

    /**
     * The material-22 locator sets taxprice 53 and qty 2 on the matching rows of both orders. In
     * the first order, that row gets base qty 4, while the first row keeps 11.3. The second order
     * totals 106, which is 2 × 53. An unknown match field, unlike an unknown header field, fails
     * the push with a message naming that field.
     */
    @Test
    void pushApplyToPurOrderByMatchFields() {
        Map<String, Object> result = pushApply("applyIds", Arrays.asList(111L, 112L), "billOverrides", map("supplier", 91L),
                "entryLocators", Collections.singletonList(map("matchFields", map("material", 22L), "overrides", map("taxprice", 53L, "qty", 2L))));
        DynamicObject first = target(result, 0, "purOrderId", "pm_purorderbill");
        DynamicObject second = target(result, 1, "purOrderId", "pm_purorderbill");
        assertDecimal("53", first.getDynamicObjectCollection("billentry").get(1).getBigDecimal("taxprice"));
        assertDecimal("4", first.getDynamicObjectCollection("billentry").get(1).getBigDecimal("baseqty"));
        assertDecimal("11.3", first.getDynamicObjectCollection("billentry").get(0).getBigDecimal("taxprice"));
        assertDecimal("106", second.getBigDecimal("totalallamount"));
        Map<String, Object> unknown = pushApply("applyIds", Arrays.asList(111L), "billOverrides", map("supplier", 91L),
                "entryLocators", Collections.singletonList(map("matchFields", map("nosuchfield", 1L), "overrides", map("qty", 2L))));
        assertEquals(false, unknown.get("success"));
        assertTrue(unknown.get("message").toString().contains("nosuchfield"));
    }

    /**
     * Applications 113 and 114 become two warnings beside the pushed 111. Pushed alone, they fail
     * with one message that joins both reasons with a semicolon. An empty id list returns a prompt
     * for ids. Without a supplier override, the save fails with a message that starts with the
     * save-failed prefix and names supplier.
     */
    @Test
    void pushApplyToPurOrderRefusals() {
        Map<String, Object> partly = pushApply("applyIds", Arrays.asList(111L, 113L, 114L), "billOverrides", map("supplier", 91L));
        assertEquals(Collections.singletonList(111L), partly.get("sourceApplyIds"));
        assertEquals(2, ((List<?>) partly.get("warnings")).size());
        Map<String, Object> none = pushApply("applyIds", Arrays.asList(113L, 114L));
        assertEquals(false, none.get("success"));
        assertEquals("采购申请单[PA-3]状态不是已审核，无法下推; 采购申请单[PA-4]已关闭，无法下推", none.get("message"));
        assertEquals("请提供采购申请单ID", pushApply("applyIds", Collections.emptyList()).get("message"));
        Map<String, Object> noSupplier = pushApply("applyIds", Arrays.asList(111L));
        assertEquals(false, noSupplier.get("success"));
        assertTrue(noSupplier.get("message").toString().startsWith("保存采购订单失败：") && noSupplier.get("message").toString().contains("supplier"));
    }

    /**
     * Of requirement applications 101 to 103, only 101 is pushed, and the other two become
     * warnings. submit leaves the new application in status B with a bill number. Entry 1011 with
     * qty 20 gives base qty 200 and aux qty 10, and the row keeps material Copper wire. A request
     * without requirIds returns a prompt for them.
     */
    @Test
    void pushRequirToPurApplySubmitsWithOverrides() {
        Map<String, Object> result = service.pushRequirToPurApply(Collections.singletonList(map("requirIds", Arrays.asList(101L, 102L, 103L),
                "targetAction", "submit", "entryLocators", Collections.singletonList(map("entryId", 1011L, "overrides", map("qty", 20L)))))).get(0);
        assertEquals(Collections.singletonList(101L), result.get("sourceRequirIds"));
        assertEquals(2, ((List<?>) result.get("warnings")).size());
        Map<?, ?> info = (Map<?, ?>) ((List<?>) result.get("targetBills")).get(0);
        assertEquals("B", info.get("purApplyBillStatus"));
        assertTrue(info.get("purApplyBillNo") != null);
        DynamicObject apply = target(result, 0, "purApplyId", "pm_purapplybill");
        DynamicObject row = apply.getDynamicObjectCollection("billentry").get(0);
        assertEquals(1011L, row.getLong("srcbillentryid"));
        assertDecimal("200", row.getBigDecimal("baseqty"));
        assertDecimal("10", row.getBigDecimal("auxqty"));
        assertEquals("Copper wire", row.getDynamicObject("material").getString("name"));
        assertEquals("请提供需求申请单ID", service.pushRequirToPurApply(Collections.singletonList(map())).get(0).get("message"));
    }
}
