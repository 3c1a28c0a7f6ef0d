// Working replacement for the channel SDK framework's role data report.
package prj.chameleon.entity;

public class UserUploadParam {
    private int actionType;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int careerLevel;
    private long roleCreateTime;
    private long roleUpdateTime;

    public int getActionType() { return actionType; }
    public void setActionType(int actionType) { this.actionType = actionType; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public void setCareer_level(int careerLevel) { this.careerLevel = careerLevel; }
    public long getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public long getRoleUpdateTime() { return roleUpdateTime; }
    public void setRoleUpdateTime(long roleUpdateTime) { this.roleUpdateTime = roleUpdateTime; }
}
