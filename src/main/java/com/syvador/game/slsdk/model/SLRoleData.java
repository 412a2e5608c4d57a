/*
 * Carries the details of one role event: the event kind, the role, the server, levels and extra
 * fields. Every field is a private String that starts as an empty string and is reached only
 * through plain getters and setters. A value therefore reads as an empty string until it is set,
 * or as null if a setter was given null.
 */
package com.syvador.game.slsdk.model;

public class SLRoleData {

    //选择服务器
    public final static String ROLE_TYPE_ENTER = "enter";
    //创建角色
    public final static String ROLE_TYPE_CREATE = "createrole";
    //角色升级
    public final static String ROLE_TYPE_ROLE_UP = "roleup";

    /**
     * The ROLE_TYPE_ constants above are values for this field, but setEventName accepts any
     * string, not only enter, createrole or roleup.
     */
    private String eventName = "";               //数据类型
    private String roleId = "";                  //游戏角色ID
    private String roleName = "";                //游戏角色名称
    /**
     * Levels are held as text, so a caller that wants to compare them as numbers must parse them
     * first.
     */
    private String roleLevel = "";               //游戏角色等级
    private String serverid = "";                    //游戏服务器编号
    private String serverName = "";             //游戏服务器名称
    private String vipLevel = "";
    private String extraInfo = "";              //其他额外字段，用于扩展
    private String chapter = "";                //关卡

    /**
     * Held and exposed like the other fields, with an empty-string default, but toString leaves it
     * out, as it does sex.
     */
    private String cpSign = "";

    private String sex = "";

    public String getChapter() {
        return chapter;
    }

    public String getCpSign() {
        return cpSign;
    }

    public String getEventName() {
        return eventName;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerid() {
        return serverid;
    }

    public String getSex() {
        return sex;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    /**
     * Checks nothing against the three constants; any string, or null, is stored.
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Lists nine of the eleven fields, each wrapped in quotes; cpSign and sex are omitted, so two
     * objects that differ only in those fields print the same.
     */
    @Override
    public String toString() {
        return "SLRoleData{" +
                "eventName='" + eventName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverid='" + serverid + '\'' +
                ", serverName='" + serverName + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", chapter='" + chapter + '\'' +
                '}';
    }
}
