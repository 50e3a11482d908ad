// Stand-in for the host platform's OperationResult: the bills that an operation passed, and its errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errors;
    }

    public String getMessage() {
        List<String> messages = new ArrayList<>();
        for (OperateErrorInfo error : errors) {
            messages.add(error.getMessage());
        }
        return String.join("; ", messages);
    }
}
