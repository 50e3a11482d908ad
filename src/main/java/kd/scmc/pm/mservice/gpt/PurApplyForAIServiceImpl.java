/*
 * Turns audited source bills into new target bills through the platform's BOTP push conversion.
 * One flow turns purchase requisitions into purchase orders; the other turns requirement
 * applications into purchase requisitions. Each map in an input list is one request and yields one
 * result map. A request runs through ID checks, a status query, the push, loading the generated
 * bills in memory, header and entry overrides, and then a save, save plus submit, or save plus
 * submit and audit, as the target action asks. The private override helpers are shared by both
 * flows and only change the unsaved target bills.
 */
package kd.scmc.pm.mservice.gpt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.pm.business.helper.PurOrderBillHelper;
import kd.scmc.pm.mservice.api.PurApplyForAIService;

/**
 * 采购申请单下推采购订单、需求申请单下推采购申请单的 AI 服务实现
 * <p>
 * 使用 BOTP 下推（ConvertServiceHelper）生成目标单据。
 * </p>
 * <p>
 * 调用方通过 {@code billOverrides}（单据头字段覆盖）和
 * {@code entryLocators}（分录定位覆盖）在下推后覆盖字段值。
 * </p>
 */
public class PurApplyForAIServiceImpl implements PurApplyForAIService {

    private static final Log log = LogFactory.getLog(PurApplyForAIServiceImpl.class);

    /**
     * Entity identifiers used as query targets, push source/target numbers and metadata keys; each
     * flow uses two of the three.
     */
    private static final String ENTITY_PURAPPLYBILL = "pm_purapplybill";
    private static final String ENTITY_PURORDERBILL = "pm_purorderbill";
    private static final String ENTITY_REQUIRAPPLYBILL = "pm_requirapplybill";

    @Override
    public List<Map<String, Object>> pushApplyToPurOrder(List<Map<String, Object>> paramList) {
        // A null or empty list returns an empty list rather than throwing; otherwise the list is
        // pre-sized to one result per request.
        List<Map<String, Object>> resultList = new ArrayList<>(paramList == null ? 0 : paramList.size());
        if (paramList == null || paramList.isEmpty()) {
            return resultList;
        }
        // Requests run one after another, and result positions match input positions. No exception
        // is caught here, so an exception thrown while handling one request, such as a bad cast or
        // number parse, aborts the rest of the batch.
        for (Map<String, Object> param : paramList) {
            resultList.add(executePushApplyToPurOrder(param));
        }
        return resultList;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> executePushApplyToPurOrder(Map<String, Object> param) {
        // Every return path fills "success" and "message". On success it adds "targetBillCount",
        // "targetBills", "sourceApplyIds" and, if some sources were rejected, "warnings". Submit
        // or audit failures also add "savedIds", because those bills are already persisted.
        Map<String, Object> result = new HashMap<>(16);

        // 1. 参数解析
        List<Long> applyIds = (List<Long>) param.get("applyIds");
        String ruleId = (String) param.get("ruleId");
        String targetAction = (String) param.get("targetAction");
        // The generic casts are unchecked: a wrong top-level type fails here with
        // ClassCastException, but wrong element types only surface where they are used.
        Map<String, Object> billOverrides = (Map<String, Object>) param.get("billOverrides");
        List<Map<String, Object>> entryLocators = (List<Map<String, Object>>) param.get("entryLocators");

        // Rejects a missing or empty ID list before any query, so the "in" filter below always has
        // at least one value.
        if (applyIds == null || applyIds.isEmpty()) {
            result.put("success", false);
            result.put("message", ResManager.loadKDString("请提供采购申请单ID", "PurApplyForAIServiceImpl_1", "scmc-pm-mservice"));
            return result;
        }

        // 2. 前置校验
        DynamicObjectCollection applies = QueryServiceHelper.query(
                ENTITY_PURAPPLYBILL,
                "id,billno,billstatus,closestatus",
                new QFilter[]{new QFilter("id", "in", applyIds)});
        // Requested IDs that match no bill are dropped without any message. Duplicate IDs
        // collapse, because the query returns each bill once.
        List<Long> validIds = new ArrayList<>(applyIds.size());
        List<String> errors = new ArrayList<>();
        for (DynamicObject o : applies) {
            // The status check runs first, so a bill that fails both checks reports only the
            // not-audited message.
            if (!"C".equals(o.getString("billstatus"))) {
                errors.add(ResManager.loadKDString("采购申请单[{0}]状态不是已审核，无法下推",
                        "PurApplyForAIServiceImpl_2", "scmc-pm-mservice", o.getString("billno")));
            } else if ("B".equals(o.getString("closestatus"))) {
                errors.add(ResManager.loadKDString("采购申请单[{0}]已关闭，无法下推",
                        "PurApplyForAIServiceImpl_3", "scmc-pm-mservice", o.getString("billno")));
            } else {
                validIds.add(o.getLong("id"));
            }
        }
        // The request fails only when every found bill is rejected. With partial rejection the
        // push continues with the valid ones, and the rejection texts come back as "warnings".
        if (validIds.isEmpty()) {
            result.put("success", false);
            result.put("message", String.join("; ", errors));
            return result;
        }

        // 3. 确定目标操作类型
        String action = StringUtils.isNotEmpty(targetAction) ? targetAction : "save";

        // 4. 构建下推参数
        List<Map<String, Object>> allTargetBillInfos = new ArrayList<>();
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(ENTITY_PURAPPLYBILL);
        pushArgs.setTargetEntityNumber(ENTITY_PURORDERBILL);
        pushArgs.setBuildConvReport(true);

        // Without a ruleId no rule is set on the push arguments, leaving rule choice to the
        // conversion service.
        if (StringUtils.isNotEmpty(ruleId)) {
            pushArgs.setRuleId(ruleId);
        }

        // Each valid bill becomes one selected row keyed only by its header primary key; no entry
        // key is set.
        List<ListSelectedRow> selectedRows = new ArrayList<>(validIds.size());
        for (Long srcId : validIds) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(srcId);
            selectedRows.add(row);
        }
        pushArgs.setSelectedRows(selectedRows);

        // 5. 执行下推
        ConvertOperationResult convertResult = ConvertServiceHelper.push(pushArgs);
        // A failed push returns the conversion message before any target bill is loaded, so
        // nothing is created.
        if (!convertResult.isSuccess()) {
            result.put("success", false);
            result.put("message", ResManager.loadKDString("采购申请单下推采购订单失败：{0}",
                    "PurApplyForAIServiceImpl_4", "scmc-pm-mservice", convertResult.getMessage()));
            return result;
        }

        // 6. 加载目标单据
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(ENTITY_PURORDERBILL);
        // The provider fills referenced base data on the loaded bills, which the later amount
        // recalculation and overrides read from.
        IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
            @Override
            public void fillReferenceData(Object[] dataEntitys, IDataEntityType dataType) {
                BusinessDataServiceHelper.loadRefence(dataEntitys, dataType);
            }
        };
        // These bills exist only in memory. Nothing below touches the database until the save
        // step, so an early return discards them.
        List<DynamicObject> targetBills = convertResult.loadTargetDataObjects(refDataProvider, mainType);
        if (targetBills == null || targetBills.isEmpty()) {
            result.put("success", false);
            result.put("message", ResManager.loadKDString("下推成功但未生成采购订单",
                    "PurApplyForAIServiceImpl_5", "scmc-pm-mservice"));
            return result;
        }

        // 7. 应用单据头字段覆盖 + 分录定位覆盖
        for (DynamicObject targetBill : targetBills) {
            // The same header overrides and entry locators go to every generated bill. Header
            // fields are set before entries, so entry-level logic sees the new header values.
            applyBillOverrides(targetBill, billOverrides);
            String locatorError = applyEntryLocators(targetBill, entryLocators);
            // One locator error fails the whole request. Bills already modified in this loop are
            // discarded, since none has been saved.
            if (locatorError != null) {
                result.put("success", false);
                result.put("message", locatorError);
                return result;
            }
        }

        // 7b. 如果有任何字段覆盖，重新计算所有金额字段
        if ((billOverrides != null && !billOverrides.isEmpty())
                || (entryLocators != null && !entryLocators.isEmpty())) {
            // Runs only after all overrides, so amounts use the overridden values. For example, a
            // locator setting taxprice to 999 on a row is reflected in that row's amounts before
            // saving. With no overrides the amounts from the push are kept as they are.
            for (DynamicObject targetBill : targetBills) {
                PurOrderBillHelper.calcAllAmount(targetBill);
            }
        }

        // 构建操作选项
        OperateOption option = OperateOption.create();
        // The one option instance is passed unchanged to save, submit and audit.
        option.setVariableValue("isStrict", String.valueOf(Boolean.FALSE));
        option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        option.setVariableValue("WF", String.valueOf(false));

        // "push" only reports how many bills were generated. Any other action, including an
        // unrecognised one or the "save" default, saves. "submit" adds a submit, and "audit" adds
        // submit and then audit.
        if ("push".equals(action)) {
            Map<String, Object> info = new HashMap<>();
            info.put("message", ResManager.loadKDString("下推成功（未保存）", "PurApplyForAIServiceImpl_6", "scmc-pm-mservice"));
            info.put("targetBillCount", targetBills.size());
            allTargetBillInfos.add(info);
        } else {
            // 8. 调用系统保存
            OperationResult saveResult = SaveServiceHelper.saveOperate(
                    ENTITY_PURORDERBILL, targetBills.toArray(new DynamicObject[0]), option);
            // Treated as failure when there is no result, the result reports failure, or no
            // primary key was saved. A result that succeeded with only some keys carries on with
            // those keys.
            if (saveResult == null || !saveResult.isSuccess() || saveResult.getSuccessPkIds().isEmpty()) {
                result.put("success", false);
                result.put("message", ResManager.loadKDString("保存采购订单失败：{0}",
                        "PurApplyForAIServiceImpl_7", "scmc-pm-mservice",
                        saveResult != null ? buildErrorMessages(saveResult) : ""));
                return result;
            }
            // Only keys that saved successfully go on to submit, audit and the read-back query.
            List<Object> savedIds = saveResult.getSuccessPkIds();
            log.info("采购订单保存成功，savedIds=" + savedIds);

            // 9. 提交 / 审核
            if ("submit".equals(action) || "audit".equals(action)) {
                log.info("开始提交采购订单，ids=" + savedIds);
                // Submit runs on every saved key in one call.
                OperationResult submitResult = OperationServiceHelper.executeOperate(
                        "submit", ENTITY_PURORDERBILL, savedIds.toArray(), option);
                // Returns the saved keys with the failure, because the save has already committed
                // and the caller may need to handle those bills.
                if (submitResult == null || !submitResult.isSuccess()) {
                    result.put("success", false);
                    result.put("message", ResManager.loadKDString("提交采购订单失败：{0}",
                            "PurApplyForAIServiceImpl_8", "scmc-pm-mservice",
                            submitResult != null ? buildErrorMessages(submitResult) : ""));
                    result.put("savedIds", savedIds);
                    return result;
                }

                if ("audit".equals(action)) {
                    // Audit receives only the keys that submitted successfully, not every saved
                    // key.
                    List<Object> submittedIds = submitResult.getSuccessPkIds();
                    log.info("开始审核采购订单，ids=" + submittedIds);
                    OperationResult auditResult = OperationServiceHelper.executeOperate(
                            "audit", ENTITY_PURORDERBILL, submittedIds.toArray(), option);
                    if (auditResult == null || !auditResult.isSuccess()) {
                        result.put("success", false);
                        result.put("message", ResManager.loadKDString("审核采购订单失败：{0}",
                                "PurApplyForAIServiceImpl_9", "scmc-pm-mservice",
                                auditResult != null ? buildErrorMessages(auditResult) : ""));
                        result.put("savedIds", savedIds);
                        return result;
                    }
                }
            }

            // 10. 收集生成单据信息
            DynamicObjectCollection savedBills = QueryServiceHelper.query(
                    ENTITY_PURORDERBILL, "id,billno,billstatus",
                    new QFilter[]{new QFilter("id", "in", savedIds)});

            // Reads the bills back from the database so that bill numbers and status show the
            // state after save, submit and audit. One info map is added per bill the query
            // returns.
            for (DynamicObject bill : savedBills) {
                Map<String, Object> info = new HashMap<>();
                info.put("purOrderId", bill.getLong("id"));
                info.put("purOrderBillNo", bill.getString("billno"));
                info.put("purOrderBillStatus", bill.getString("billstatus"));
                allTargetBillInfos.add(info);
            }
        }

        // A request that reaches here succeeds even if some source bills were rejected; those
        // appear only under "warnings".
        result.put("success", true);
        result.put("message", ResManager.loadKDString("下推成功",
                "PurApplyForAIServiceImpl_10", "scmc-pm-mservice"));
        result.put("targetBillCount", allTargetBillInfos.size());
        result.put("targetBills", allTargetBillInfos);
        result.put("sourceApplyIds", validIds);
        // Rejections from the pre-check are attached only when present, so callers must treat
        // "warnings" as optional.
        if (!errors.isEmpty()) {
            result.put("warnings", errors);
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> pushRequirToPurApply(List<Map<String, Object>> paramList) {
        // Same batch contract as the purchase-order flow: null or empty input gives an empty list,
        // results follow input order, and exceptions are not caught per request.
        List<Map<String, Object>> resultList = new ArrayList<>(paramList == null ? 0 : paramList.size());
        if (paramList == null || paramList.isEmpty()) {
            return resultList;
        }
        for (Map<String, Object> param : paramList) {
            resultList.add(executePushRequirToPurApply(param));
        }
        return resultList;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> executePushRequirToPurApply(Map<String, Object> param) {
        // Follows the same steps as executePushApplyToPurOrder, with requirement applications as
        // source and purchase requisitions as target. Results use "sourceRequirIds" and the
        // "purApply*" info keys. No amount recalculation step runs after the overrides here.
        Map<String, Object> result = new HashMap<>(16);

        // 1. 参数解析
        List<Long> requirIds = (List<Long>) param.get("requirIds");
        String ruleId = (String) param.get("ruleId");
        String targetAction = (String) param.get("targetAction");
        Map<String, Object> billOverrides = (Map<String, Object>) param.get("billOverrides");
        List<Map<String, Object>> entryLocators = (List<Map<String, Object>>) param.get("entryLocators");

        // Stops before querying when no requirement IDs are given, keeping the "in" filter
        // non-empty.
        if (requirIds == null || requirIds.isEmpty()) {
            result.put("success", false);
            result.put("message", ResManager.loadKDString("请提供需求申请单ID", "PurApplyForAIServiceImpl_12", "scmc-pm-mservice"));
            return result;
        }

        // 2. 前置校验
        DynamicObjectCollection requirs = QueryServiceHelper.query(
                ENTITY_REQUIRAPPLYBILL,
                "id,billno,billstatus,closestatus",
                new QFilter[]{new QFilter("id", "in", requirIds)});
        // IDs with no matching bill vanish without a message, and duplicates collapse to one
        // source.
        List<Long> validIds = new ArrayList<>(requirIds.size());
        List<String> errors = new ArrayList<>();
        for (DynamicObject o : requirs) {
            if (!"C".equals(o.getString("billstatus"))) {
                errors.add(ResManager.loadKDString("需求申请单[{0}]状态不是已审核，无法下推",
                        "PurApplyForAIServiceImpl_13", "scmc-pm-mservice", o.getString("billno")));
            } else if ("B".equals(o.getString("closestatus"))) {
                errors.add(ResManager.loadKDString("需求申请单[{0}]已关闭，无法下推",
                        "PurApplyForAIServiceImpl_14", "scmc-pm-mservice", o.getString("billno")));
            } else {
                validIds.add(o.getLong("id"));
            }
        }
        // Fails only when no found bill passed the checks; otherwise the rejections become
        // warnings on a successful result.
        if (validIds.isEmpty()) {
            result.put("success", false);
            result.put("message", String.join("; ", errors));
            return result;
        }

        // 3. 确定目标操作类型
        String action = StringUtils.isNotEmpty(targetAction) ? targetAction : "save";

        // 4. 构建下推参数
        List<Map<String, Object>> allTargetBillInfos = new ArrayList<>();
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(ENTITY_REQUIRAPPLYBILL);
        pushArgs.setTargetEntityNumber(ENTITY_PURAPPLYBILL);
        pushArgs.setBuildConvReport(true);

        if (StringUtils.isNotEmpty(ruleId)) {
            pushArgs.setRuleId(ruleId);
        }

        // One selected row per valid requirement bill, keyed by header primary key only.
        List<ListSelectedRow> selectedRows = new ArrayList<>(validIds.size());
        for (Long srcId : validIds) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(srcId);
            selectedRows.add(row);
        }
        pushArgs.setSelectedRows(selectedRows);

        // 5. 执行下推
        ConvertOperationResult convertResult = ConvertServiceHelper.push(pushArgs);
        // A failed conversion ends the request before anything is loaded or saved.
        if (!convertResult.isSuccess()) {
            result.put("success", false);
            result.put("message", ResManager.loadKDString("需求申请单下推采购申请单失败：{0}",
                    "PurApplyForAIServiceImpl_15", "scmc-pm-mservice", convertResult.getMessage()));
            return result;
        }

        // 6. 加载目标单据
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(ENTITY_PURAPPLYBILL);
        IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
            @Override
            public void fillReferenceData(Object[] dataEntitys, IDataEntityType dataType) {
                BusinessDataServiceHelper.loadRefence(dataEntitys, dataType);
            }
        };
        // The generated purchase requisitions stay in memory until the save step.
        List<DynamicObject> targetBills = convertResult.loadTargetDataObjects(refDataProvider, mainType);
        if (targetBills == null || targetBills.isEmpty()) {
            result.put("success", false);
            result.put("message", ResManager.loadKDString("下推成功但未生成采购申请单",
                    "PurApplyForAIServiceImpl_16", "scmc-pm-mservice"));
            return result;
        }

        // 7. 应用单据头字段覆盖 + 分录定位覆盖
        for (DynamicObject targetBill : targetBills) {
            // Header overrides and then entry locators, applied identically to every generated
            // bill.
            applyBillOverrides(targetBill, billOverrides);
            String locatorError = applyEntryLocators(targetBill, entryLocators);
            // A locator error ends the request; the unsaved bills are discarded.
            if (locatorError != null) {
                result.put("success", false);
                result.put("message", locatorError);
                return result;
            }
        }

        // 构建操作选项
        OperateOption option = OperateOption.create();
        option.setVariableValue("isStrict", String.valueOf(Boolean.FALSE));
        option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        option.setVariableValue("WF", String.valueOf(false));

        // With "push" nothing is saved and only the generated count is reported.
        if ("push".equals(action)) {
            Map<String, Object> info = new HashMap<>();
            info.put("message", ResManager.loadKDString("下推成功（未保存）", "PurApplyForAIServiceImpl_6", "scmc-pm-mservice"));
            info.put("targetBillCount", targetBills.size());
            allTargetBillInfos.add(info);
        } else {
            // 8. 调用系统保存
            OperationResult saveResult = SaveServiceHelper.saveOperate(
                    ENTITY_PURAPPLYBILL, targetBills.toArray(new DynamicObject[0]), option);
            // Same failure test as the purchase-order save: a missing result, a failure flag, or
            // no saved key.
            if (saveResult == null || !saveResult.isSuccess() || saveResult.getSuccessPkIds().isEmpty()) {
                result.put("success", false);
                result.put("message", ResManager.loadKDString("保存采购申请单失败：{0}",
                        "PurApplyForAIServiceImpl_17", "scmc-pm-mservice",
                        saveResult != null ? buildErrorMessages(saveResult) : ""));
                return result;
            }
            List<Object> savedIds = saveResult.getSuccessPkIds();
            log.info("采购申请单保存成功，savedIds=" + savedIds);

            // 9. 提交 / 审核
            if ("submit".equals(action) || "audit".equals(action)) {
                log.info("开始提交采购申请单，ids=" + savedIds);
                // Submit covers every saved key; on failure the saved keys are returned since they
                // are already stored.
                OperationResult submitResult = OperationServiceHelper.executeOperate(
                        "submit", ENTITY_PURAPPLYBILL, savedIds.toArray(), option);
                if (submitResult == null || !submitResult.isSuccess()) {
                    result.put("success", false);
                    result.put("message", ResManager.loadKDString("提交采购申请单失败：{0}",
                            "PurApplyForAIServiceImpl_18", "scmc-pm-mservice",
                            submitResult != null ? buildErrorMessages(submitResult) : ""));
                    result.put("savedIds", savedIds);
                    return result;
                }

                if ("audit".equals(action)) {
                    // Only successfully submitted keys are audited.
                    List<Object> submittedIds = submitResult.getSuccessPkIds();
                    log.info("开始审核采购申请单，ids=" + submittedIds);
                    OperationResult auditResult = OperationServiceHelper.executeOperate(
                            "audit", ENTITY_PURAPPLYBILL, submittedIds.toArray(), option);
                    if (auditResult == null || !auditResult.isSuccess()) {
                        result.put("success", false);
                        result.put("message", ResManager.loadKDString("审核采购申请单失败：{0}",
                                "PurApplyForAIServiceImpl_19", "scmc-pm-mservice",
                                auditResult != null ? buildErrorMessages(auditResult) : ""));
                        result.put("savedIds", savedIds);
                        return result;
                    }
                }
            }

            // 10. 收集生成单据信息
            DynamicObjectCollection savedBills = QueryServiceHelper.query(
                    ENTITY_PURAPPLYBILL, "id,billno,billstatus",
                    new QFilter[]{new QFilter("id", "in", savedIds)});

            // Builds one info map per purchase requisition read back from the database after all
            // operations.
            for (DynamicObject bill : savedBills) {
                Map<String, Object> info = new HashMap<>();
                info.put("purApplyId", bill.getLong("id"));
                info.put("purApplyBillNo", bill.getString("billno"));
                info.put("purApplyBillStatus", bill.getString("billstatus"));
                allTargetBillInfos.add(info);
            }
        }

        result.put("success", true);
        result.put("message", ResManager.loadKDString("下推成功",
                "PurApplyForAIServiceImpl_10", "scmc-pm-mservice"));
        result.put("targetBillCount", allTargetBillInfos.size());
        result.put("targetBills", allTargetBillInfos);
        // Valid source IDs are returned under a key specific to this flow.
        result.put("sourceRequirIds", validIds);
        if (!errors.isEmpty()) {
            result.put("warnings", errors);
        }
        return result;
    }

    /**
     * Joins every error info message with "; ". For example, two errors "A" and "B" give "A; B".
     * The overall result message is used only when the error list produced no text. A null result
     * gives an empty string.
     */
    private String buildErrorMessages(OperationResult opResult) {
        if (opResult == null) {
            return "";
        }
        List<OperateErrorInfo> allErrors = opResult.getAllErrorInfo();
        StringBuilder sb = new StringBuilder();
        if (allErrors != null) {
            for (OperateErrorInfo err : allErrors) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(err.getMessage());
            }
        }
        if (sb.length() == 0 && StringUtils.isNotEmpty(opResult.getMessage())) {
            sb.append(opResult.getMessage());
        }
        return sb.toString();
    }

    /**
     * 根据 billOverrides 覆盖目标单据头字段值
     * <p>
     * key 为字段标识；基础资料字段的值按 id 加载基础资料对象后赋值，
     * 其他字段直接赋值。不存在的字段跳过。
     * </p>
     *
     * @param targetBill     目标单据
     * @param billOverrides  单据头字段覆盖值，可为 null
     */
    private void applyBillOverrides(DynamicObject targetBill, Map<String, Object> billOverrides) {
        // Null or empty overrides leave the bill untouched.
        if (billOverrides == null || billOverrides.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Object> entry : billOverrides.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // The key is checked against the bill's own type, so fields that do not exist are
            // logged and skipped instead of failing.
            DynamicProperty prop = targetBill.getDynamicObjectType().getProperty(key);
            if (prop == null) {
                log.warn("applyBillOverrides: 字段[" + key + "]不存在于实体[" + ENTITY_PURORDERBILL + "]，已跳过");
                continue;
            }
            // 基础资料字段按 id 加载数据对象后赋值
            if (prop instanceof BasedataProp && value != null) {
                // For a base data field the value is parsed as a Long via toString, so 42 and "42"
                // both work. A non-numeric value throws NumberFormatException, which nothing here
                // catches. A null value skips this branch and is set directly, clearing the field.
                String entityName = ((BasedataProp) prop).getBaseEntityId();
                DynamicObject baseData = BusinessDataServiceHelper
                        .loadSingleFromCache(Long.valueOf(value.toString()), entityName);
                // An ID with no base data record leaves the field as the push filled it.
                if (baseData != null) {
                    targetBill.set(key, baseData);
                } else {
                    log.warn("applyBillOverrides: 基础资料[" + key + "]按id=[" + value + "]未找到，已跳过");
                }
            } else {
                // 非基础资料字段（文本、日期、枚举等），直接赋值
                targetBill.set(key, value);
            }
        }
    }

    /**
     * 根据 entryLocators 列表覆盖目标单据分录字段值
     * <p>
     * 每条定位记录包含：
     * <ul>
     *   <li>entryId     — 源单分录ID</li>
     *   <li>matchFields — 字段值匹配（基础资料按主键比较）</li>
     *   <li>overrides   — 要覆盖的字段值（如 {"taxprice": 999}）</li>
     * </ul>
     * 定位优先级：entryId > matchFields
     * </p>
     *
     * @param targetBill     目标单据
     * @param entryLocators  分录定位覆盖指令，可为 null
     * @return 匹配字段在分录中不存在时返回错误信息；否则返回 null
     */
    @SuppressWarnings("unchecked")
    private String applyEntryLocators(DynamicObject targetBill, List<Map<String, Object>> entryLocators) {
        // Returns no error when there are no locators.
        if (entryLocators == null || entryLocators.isEmpty()) {
            return null;
        }
        // Only the "billentry" collection is patched. A bill without entries returns no error,
        // even if the locators hold invalid match fields.
        DynamicObjectCollection entries = targetBill.getDynamicObjectCollection("billentry");
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        // 获取分录实体类型，用于字段校验
        DynamicObjectType entryType = entries.get(0).getDynamicObjectType();

        // Locators apply in list order, so when two locators hit the same row the later one wins
        // on shared fields.
        for (Map<String, Object> locator : entryLocators) {
            Object rawEntryId = locator.get("entryId");
            Map<String, Object> matchFields = (Map<String, Object>) locator.get("matchFields");
            Map<String, Object> overrides = (Map<String, Object>) locator.get("overrides");

            // A locator without overrides is ignored entirely, and its match fields are not
            // validated.
            if (overrides == null || overrides.isEmpty()) {
                continue;
            }

            // --- 模式1：按源分录ID精确定位 ---
            if (rawEntryId != null) {
                // IDs are compared as strings against each row's source entry ID, so Long 100 and
                // "100" both match. Rows with a null or zero source entry ID are never matched.
                // Every row from the same source entry is updated, and no match changes nothing
                // without an error.
                String entryIdStr = String.valueOf(rawEntryId);
                for (DynamicObject entry : entries) {
                    Long srcEntryId = entry.getLong("srcbillentryid");
                    if (srcEntryId != null && srcEntryId != 0
                            && entryIdStr.equals(String.valueOf(srcEntryId))) {
                        // 找到目标行，覆盖字段值并按比例调整数量
                        applyOverridesToEntry(entry, overrides, entryType, true);
                    }
                }
                // When entryId is given, matchFields is ignored, even if entryId matched no row.
                continue;
            }

            // --- 模式2：按字段值匹配所有满足条件的行 ---
            if (matchFields == null || matchFields.isEmpty()) {
                continue;
            }

            // 校验匹配字段必须在分录中存在
            for (String matchKey : matchFields.keySet()) {
                // Checks match keys against the entry type taken from the first row. It returns at
                // the first unknown key, after earlier locators have already changed rows.
                if (entryType.getProperty(matchKey) == null) {
                    return ResManager.loadKDString("分录定位字段[{0}]在采购订单分录元数据中不存在，请检查字段标识",
                            "PurApplyForAIServiceImpl_11", "scmc-pm-mservice", matchKey);
                }
            }

            // Every row meeting all conditions is updated, so one locator can change many rows or
            // none.
            for (DynamicObject entry : entries) {
                // 判断当前行是否匹配所有 matchFields（AND 逻辑）
                boolean matched = true;
                for (Map.Entry<String, Object> condition : matchFields.entrySet()) {
                    Object actual = entry.get(condition.getKey());
                    Object expected = condition.getValue();
                    // A null field value matches only a null expected value; a non-null actual
                    // value against a null expected value fails, because "null" is compared as
                    // text.
                    if (actual == null) {
                        if (expected != null) {
                            matched = false;
                            break;
                        }
                        continue;
                    }
                    // 对于 DynamicObject 值（基础资料），取 PK 比较
                    Object compareValue = actual instanceof DynamicObject
                            ? ((DynamicObject) actual).getPkValue() : actual;
                    // Values are compared as strings. A material object with primary key 1001
                    // matches expected "1001", but a decimal 10.00 does not match an expected 10,
                    // since "10.00" differs from "10".
                    if (!String.valueOf(compareValue).equals(String.valueOf(expected))) {
                        matched = false;
                        break;
                    }
                }
                if (matched) {
                    // Field-match mode never applies quantity linkage, so baseqty and auxqty keep
                    // their pushed values even when qty is overridden.
                    applyOverridesToEntry(entry, overrides, entryType, false);
                }
            }
        }
        return null;
    }

    /**
     * 将一组字段覆盖值应用到单条分录上。
     * <p>
     * key 支持两种写法：
     * <ul>
     *   <li>{fieldKey} — 字段标识，直接赋值</li>
     *   <li>{fieldKey}_number — 按编码查基础资料，去除后缀后赋值到该字段</li>
     * </ul>
     * 当 {@code withQtyLinkage=true} 且覆盖了 qty 时，按新旧数量比例
     * 重新计算 baseqty、auxqty。
     * </p>
     *
     * @param entry            目标分录
     * @param overrides        字段覆盖值
     * @param entryType        分录实体类型（用于字段存在性校验）
     * @param withQtyLinkage   是否启用数量联动（仅源ID定位模式启用）
     */
    private void applyOverridesToEntry(DynamicObject entry, Map<String, Object> overrides,
                                        DynamicObjectType entryType, boolean withQtyLinkage) {
        // 记录旧数量，用于联动计算
        BigDecimal oldQty = withQtyLinkage ? entry.getBigDecimal("qty") : null;
        // Old quantities are captured before any override is applied, so the ratio below compares
        // pre- and post-override qty.
        BigDecimal oldBaseQty = withQtyLinkage ? entry.getBigDecimal("baseqty") : null;
        BigDecimal oldAuxQty = withQtyLinkage ? entry.getBigDecimal("auxqty") : null;
        // True whenever the key is present, even if the new value equals the old one; the ratio is
        // then 1 and quantities keep their values.
        boolean qtyChanged = withQtyLinkage && overrides.containsKey("qty");

        for (Map.Entry<String, Object> field : overrides.entrySet()) {
            String fieldKey = field.getKey();
            Object fieldValue = field.getValue();

            // _number 后缀 → 按编码查基础资料，去除后缀后按字段名赋值
            String actualField = null;
            // For example, "material_number" targets the field "material" and treats the value as
            // a base data number rather than an ID.
            if (fieldKey.endsWith("_number")) {
                actualField = fieldKey.substring(0, fieldKey.length() - "_number".length());
            }

            if (actualField != null) {
                // The stripped name is checked on the entry type; unknown fields are logged and
                // skipped.
                DynamicProperty prop = entryType.getProperty(actualField);
                if (prop == null) {
                    log.warn("applyEntryLocators: 分录覆盖字段[" + actualField + "]不存在，已跳过");
                    continue;
                }
                // Looks up the record by its number to get its ID, then loads the full object from
                // cache to assign. When no record has that number the field keeps its old value. A
                // null value or a non-base-data field falls through to a direct assignment under
                // the stripped name.
                if (prop instanceof BasedataProp && fieldValue != null) {
                    String entityName = ((BasedataProp) prop).getBaseEntityId();
                    DynamicObject baseData = BusinessDataServiceHelper.loadSingle(entityName, "id",
                            new QFilter[]{new QFilter("number", "=", fieldValue.toString())});
                    if (baseData != null) {
                        entry.set(actualField, BusinessDataServiceHelper.loadSingleFromCache(baseData.getPkValue(), entityName));
                    } else {
                        log.warn("applyEntryLocators: 基础资料[" + actualField
                                + "]按number=[" + fieldValue + "]未找到");
                    }
                } else {
                    entry.set(actualField, fieldValue);
                }
                continue;
            }

            // 不带后缀 → 按字段名直接赋值
            if (entryType.getProperty(fieldKey) == null) {
                log.warn("applyEntryLocators: 分录覆盖字段[" + fieldKey + "]不存在，已跳过");
                continue;
            }
            entry.set(fieldKey, fieldValue);
        }

        // 数量变化联动：按新旧数量比例调整 baseqty 和 auxqty
        if (qtyChanged && oldQty != null && oldQty.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal newQty = entry.getBigDecimal("qty");
            if (newQty != null) {
                // The ratio keeps 10 decimal places, and each result is rounded back to its old
                // scale. For example, qty 10 to 15 gives ratio 1.5, so baseqty 20.00 becomes
                // 30.00. For qty 3 to 1 the ratio is 0.3333333333, and baseqty 3.0000 becomes
                // 0.9999999999 before rounding to 1.0000.
                BigDecimal ratio = newQty.divide(oldQty, 10, BigDecimal.ROUND_HALF_UP);
                if (oldBaseQty != null) {
                    entry.set("baseqty", oldBaseQty.multiply(ratio).setScale(
                            oldBaseQty.scale(), BigDecimal.ROUND_HALF_UP));
                }
                if (oldAuxQty != null) {
                    entry.set("auxqty", oldAuxQty.multiply(ratio).setScale(
                            oldAuxQty.scale(), BigDecimal.ROUND_HALF_UP));
                }
            }
        }
    }
}
