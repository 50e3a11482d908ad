/*
 * Declares the AI-facing pushes of purchase applications into purchase orders and of requirement
 * applications into purchase applications; each takes and returns a list of maps.
 */
package kd.scmc.pm.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * 采购申请单下推采购订单、需求申请单下推采购申请单的 AI 服务
 */
public interface PurApplyForAIService {

    List<Map<String, Object>> pushApplyToPurOrder(List<Map<String, Object>> paramList);

    List<Map<String, Object>> pushRequirToPurApply(List<Map<String, Object>> paramList);
}
