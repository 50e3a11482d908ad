// Stand-in for the host platform's OrgViewTypeEnum: org view types by business function code.
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {
    IS_PURCHASE("02");

    private final String viewType;

    OrgViewTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
