/*
 * Plain holder for the logged-in main account's profile and play-time settings. Every String field
 * starts as "" and the flags as false, so getters return null only if a setter was passed null.
 * Some fields, such as smallNum, phonenumber, the password and phone flags, idname and idcard,
 * have setters but no getters in this class. AccountTest reads isAllowEnterGame, timeQuantum and
 * time through SdkUtil.isInPlayTime, which checks the current play window against the server time
 * rather than the device clock.
 */
package com.syvador.game.slsdk.model;

public class SLUser {

    private String userid = "";                 //大号用户ID
    private String username = "";               //大号账号
    private String nickname = "";               //昵称
    private int smallNum = 0;                   //小号数量
    private String phonenumber = "";            //绑定手机
    private boolean is_real = false;            //是否实名
    private boolean is_change_pwd = false;
    private boolean is_bind_phone = false;
    /**
     * AccountTest shows that when this is false, the play-time check fails even when the hour
     * matches.
     */
    private boolean isAllowEnterGame = false;   //是否允许进入游戏
    /**
     * AccountTest uses the form "h-h" and an empty string; with the empty string the play-time
     * check passes.
     */
    private String timeQuantum = "";            //可玩时段，如 8-22
    /**
     * AccountTest fills this with Unix seconds as a decimal string.
     */
    private String time = "";                   //服务器时间
    private String idname = "";
    private String idcard = "";

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean getIs_real() {
        return is_real;
    }

    public boolean getIsAllowEnterGame() {
        return isAllowEnterGame;
    }

    public String getTimeQuantum() {
        return timeQuantum;
    }

    public String getTime() {
        return time;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSmallNum(int smallNum) {
        this.smallNum = smallNum;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setIs_real(boolean is_real) {
        this.is_real = is_real;
    }

    public void setIs_change_pwd(boolean is_change_pwd) {
        this.is_change_pwd = is_change_pwd;
    }

    public void setIs_bind_phone(boolean is_bind_phone) {
        this.is_bind_phone = is_bind_phone;
    }

    public void setIsAllowEnterGame(boolean isAllowEnterGame) {
        this.isAllowEnterGame = isAllowEnterGame;
    }

    public void setTimeQuantum(String timeQuantum) {
        this.timeQuantum = timeQuantum;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setIdname(String idname) {
        this.idname = idname;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
}
