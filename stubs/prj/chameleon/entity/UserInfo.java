// Working replacement for the channel SDK framework's logged-in user.
package prj.chameleon.entity;

public class UserInfo {
    public String uid;
    public String sessionID;
    public String name;
}
