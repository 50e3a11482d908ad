// Stand-in for the host platform's RequestContext: who calls, for which org and tenant.
package kd.bos.context;

public class RequestContext {

    private static RequestContext current;

    private final long orgId;
    private final long currUserId;
    private final String accountId;
    private final String tenantCode;
    private final String tenantId;

    public RequestContext(long orgId, long currUserId, String accountId, String tenantCode, String tenantId) {
        this.orgId = orgId;
        this.currUserId = currUserId;
        this.accountId = accountId;
        this.tenantCode = tenantCode;
        this.tenantId = tenantId;
    }

    /** The context that the host set for this call. */
    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public String getTenantId() {
        return tenantId;
    }
}
