package app.device;

/**
 * 账号信息
 */
public class AccountInfo {
    // 帐号
    public String account;
    // 昵称
    public String nickname;
    // 备用名字
    public String fallbackName;
}
