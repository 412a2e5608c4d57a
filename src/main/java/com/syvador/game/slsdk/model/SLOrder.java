/*
 * Holds the fields of one purchase order, with getters, setters and a debug string. Most fields
 * are public and can be set either directly or through their setters. userid, username and
 * access_token are private and can be reached only through their accessors. No method checks or
 * converts a value.
 */
package com.syvador.game.slsdk.model;

public class SLOrder {
    /**
     * Amount is kept as text, not as a number, so no format or range is enforced; like most string
     * fields here it starts as an empty string rather than null.
     */
    public String amount = "";                     //金额
    public String orderid = "";                    //游戏订单号
    public String ordername = "";
    /**
     * These channel and platform fields have no initial value and stay null until assigned.
     */
    public String ch_pfkey;
    public String ch_pf;
    public String ch_uid;
    public String ch_token;
    public String ch_channel_type;
    public String cp_platform;
    public String openkey;
    public String platformId;

    /**
     * Unlike the others, these three can be read and written only through their getters and
     * setters, and they start as null.
     */
    private String userid;
    private String username;
    private String access_token;
    public String serverid = "";
    public String servername = "";
    public String productid ="";
    public String productname="";
    public String orderext = "";                    //游戏订单扩展字段
    public String roleid ="";
    public String rolename ="";
    public String notifyurl = "";                   //通知地址
    /**
     * Set to null explicitly, so it prints as null in toString until setPaytype is called.
     */
    public String paytype = null;
    public String productdesc;
    /**
     * Whole units only, starting at 0; no code here links it to amount.
     */
    public int game_money;

    public String getAccess_token() {
        return access_token;
    }

    public String getAmount() {
        return amount;
    }

    public String getCh_channel_type() {
        return ch_channel_type;
    }

    public String getCh_pf() {
        return ch_pf;
    }

    public String getCh_pfkey() {
        return ch_pfkey;
    }

    public String getCh_token() {
        return ch_token;
    }

    public String getCh_uid() {
        return ch_uid;
    }

    public String getCp_platform() {
        return cp_platform;
    }

    public int getGame_money() {
        return game_money;
    }

    public String getNotifyurl() {
        return notifyurl;
    }

    public String getOpenkey() {
        return openkey;
    }

    public String getOrderext() {
        return orderext;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getOrdername() {
        return ordername;
    }

    /**
     * Declared to return Object even though the field is a String, so a caller that needs a String
     * has to cast.
     */
    public Object getPaytype() {
        return paytype;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public String getProductid() {
        return productid;
    }

    public String getProductname() {
        return productname;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Setters assign without any check, so passing null replaces an empty-string default with
     * null.
     */
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCh_channel_type(String ch_channel_type) {
        this.ch_channel_type = ch_channel_type;
    }

    public void setCh_pf(String ch_pf) {
        this.ch_pf = ch_pf;
    }

    public void setCh_pfkey(String ch_pfkey) {
        this.ch_pfkey = ch_pfkey;
    }

    public void setCh_token(String ch_token) {
        this.ch_token = ch_token;
    }

    public void setCh_uid(String ch_uid) {
        this.ch_uid = ch_uid;
    }

    public void setCp_platform(String cp_platform) {
        this.cp_platform = cp_platform;
    }

    /**
     * Stores the int as given; zero and negative values are accepted.
     */
    public void setGame_money(int game_money) {
        this.game_money = game_money;
    }

    public void setNotifyurl(String notifyurl) {
        this.notifyurl = notifyurl;
    }

    public void setOpenkey(String openkey) {
        this.openkey = openkey;
    }

    public void setOrderext(String orderext) {
        this.orderext = orderext;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setOrdername(String ordername) {
        this.ordername = ordername;
    }

    /**
     * Takes a String while the getter hands the value back as Object.
     */
    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Lists seventeen fields; the five ch_ fields, cp_platform, openkey and platformId are left
     * out. Null fields print as null, and game_money is wrapped in quotes like the strings even
     * though it is an int.
     */
    @Override
    public String toString() {
        return "SLOrder{" +
                "userid='" + userid + '\'' +
                ", username='" + username + '\'' +
                ", access_token='" + access_token + '\'' +
                ", amount='" + amount + '\'' +
                ", orderid='" + orderid + '\'' +
                ", ordername='" + ordername + '\'' +
                ", serverid='" + serverid + '\'' +
                ", servername='" + servername + '\'' +
                ", productid='" + productid + '\'' +
                ", productname='" + productname + '\'' +
                ", orderext='" + orderext + '\'' +
                ", roleid='" + roleid + '\'' +
                ", rolename='" + rolename + '\'' +
                ", notifyurl='" + notifyurl + '\'' +
                ", paytype='" + paytype + '\'' +
                ", productdesc='" + productdesc + '\'' +
                ", game_money='" + game_money + '\'' +
                '}';
    }
}
