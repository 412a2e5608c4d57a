/*
 * Handles an order's payment-status reply on the thread of client.mainHandler. For code 0 it reads
 * the data object and derives a payment-way string from its type. Only when paystatus is "1" does
 * it report the purchase to each reporting SDK whose flag is set in SdkState.instance:
 * GameReportHelper, ActionUtils, BaiduAction and TurboAgent. Whether a report is sent depends on
 * reportAllDays and on whether the current username registered today. The data object then goes to
 * the wrapped callback's success whether or not the order is paid; other codes go to failure.
 */
package app.account;

import app.sdk.SdkHelper;
import app.ui.dialog.SdkUtil;
import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.game.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.ActionUtils;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import sdk.state.SdkState;

import org.json.JSONObject;

public class PayStatusCallback implements SLResponseCallback {
    public final AccountManager client;
    /**
     * Order number sent with the GameReportHelper and ActionUtils reports; it is not checked
     * against the reply.
     */
    public final String orderId;
    public final SLResponseCallback callback;

    /**
     * client supplies mainHandler; orderId and callback are kept for the posted run.
     */
    public PayStatusCallback(final AccountManager client, final String orderId, final SLResponseCallback callback) {
        this.client = client;
        this.orderId = orderId;
        this.callback = callback;
    }

    @Override
    public void success(final JSONObject result) {
        // 切换到 mainHandler 所在线程处理返回数据
        this.client.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-zero code, or any exception, reaches the caller's failure.
                    if (result.getInt("code") == 0) {
                        // getJSONObject throws if data is absent, so a code-0 reply without data
                        // ends in failure.
                        JSONObject data = result.getJSONObject("data");
                        SdkUtil.logDebug("获取订单支付状态：" + result.toString());
                        // 获取支付状态
                        String paystatus = SdkUtil.nullToEmpty(data.getString("paystatus"));
                        // Type 1 and type 2 select the two named payment strings; any other value
                        // leaves way empty, and the reports still go out with it.
                        int payType = data.getInt("type");
                        // 计算支付方式
                        String way = "";
                        if (payType == 1) {
                            way = "wechat";
                        } else if (payType == 2) {
                            way = "alipay";
                        }
                        // Only the exact string "1" counts as paid; any other status skips all
                        // reporting but still reaches success.
                        if ("1".equals(paystatus)) {
                            // The username comes from the logged-in user in SdkState, not from the
                            // reply.
                            String username = SdkUtil.nullToEmpty(SdkState.instance.user.getUsername());
                            // productname must be present; a missing key throws and skips every
                            // report.
                            String productName = SdkUtil.nullToEmpty(data.getString("productname"));
                            // amount is read as an integer in fen; GameReportHelper and TurboAgent
                            // get it divided by 100, while ActionUtils and BaiduAction get it
                            // unchanged.
                            int realPayAmount = data.getInt("amount");
                            // Computed once from the cached username and shared by every SDK
                            // branch below.
                            boolean registerToday = SdkUtil.isRegisteredToday(username);
                            // 头条
                            if (SdkState.instance.toutiaoEnabled) {
                                // With reportAllDays set, every paid order is reported; otherwise
                                // only orders from users who registered today are reported.
                                if (SdkState.instance.reportAllDays) {
                                    SdkUtil.logDebug("头条 - 非当天上报：" + realPayAmount);
                                    // Receives yuan by integer division, so an amount of 2500 is
                                    // sent as 25, alongside a quantity of 1 and a success flag of
                                    // true.
                                    GameReportHelper.onEventPurchase(
                                            // 商品类别
                                            "gift",
                                            // 商品名称
                                            productName,
                                            // 订单号
                                            orderId,
                                            // 购买数量 1
                                            1,
                                            // 支付方式
                                            way,
                                            // 货币类型 ¥
                                            "\u00a5",
                                            // 本次支付是否成功
                                            true,
                                            // 货币数量（单位转换：分->元）
                                            (realPayAmount / 100)
                                    );
                                } else {
                                    // Same call as above, gated on registerToday.
                                    if (registerToday) {
                                        SdkUtil.logDebug("头条 - 当天上报：" + realPayAmount);
                                        GameReportHelper.onEventPurchase(
                                                // 商品类别
                                                "gift",
                                                // 商品名称
                                                productName,
                                                // 订单号
                                                orderId,
                                                // 购买数量 1
                                                1,
                                                // 支付方式
                                                way,
                                                // 货币类型 ¥
                                                "\u00a5",
                                                // 本次支付是否成功
                                                true,
                                                // 货币数量（单位转换：分->元）
                                                (realPayAmount / 100)
                                        );
                                    }
                                }
                            }
                            // 广点通
                            if (SdkState.instance.gdtEnabled) {
                                // Gating for ActionUtils mirrors GameReportHelper: every day when
                                // reportAllDays is set, otherwise same-day registrations only.
                                if (SdkState.instance.reportAllDays) {
                                    SdkUtil.logDebug("广点通 - 非当天上报：" + realPayAmount);
                                    // Unlike GameReportHelper, ActionUtils is given the raw
                                    // amount, for example 2500, with the CNY code.
                                    ActionUtils.onPurchase(
                                            // 商品类别
                                            "gift",
                                            // 商品名称
                                            productName,
                                            // 订单号
                                            orderId,
                                            // 购买数量
                                            1,
                                            // 支付方式
                                            way,
                                            // 货币类型
                                            "CNY",
                                            // 货币数量
                                            realPayAmount,
                                            true
                                    );
                                } else {
                                    if (registerToday) {
                                        SdkUtil.logDebug("广点通 - 当天上报：" + realPayAmount);
                                        ActionUtils.onPurchase(
                                                // 商品类别
                                                "gift",
                                                // 商品名称
                                                productName,
                                                // 订单号
                                                orderId,
                                                // 购买数量
                                                1,
                                                // 支付方式
                                                way,
                                                // 货币类型
                                                "CNY",
                                                // 货币数量
                                                realPayAmount,
                                                true
                                        );
                                    }
                                }
                            }
                            // 百度
                            if (SdkState.instance.baiduEnabled) {
                                // The param object carries the raw amount under purchase_money and
                                // is built before gating, so it exists even when nothing is sent.
                                JSONObject param = new JSONObject();
                                param.put("purchase_money", realPayAmount);
                                // BaiduAction follows the same rule as the two SDKs above: every
                                // day, or registered-today only.
                                if (SdkState.instance.reportAllDays) {
                                    String log = "百度 - 非当天上报：" + realPayAmount;
                                    SdkUtil.logDebug(log);
                                    BaiduAction.logAction("PURCHASE", param);
                                } else {
                                    if (registerToday) {
                                        String log = "百度 - 当天上报：" + realPayAmount;
                                        SdkUtil.logDebug(log);
                                        BaiduAction.logAction("PURCHASE", param);
                                    }
                                }
                            }
                            // 快手
                            if (SdkState.instance.kuaishouEnabled) {
                                // Floating division keeps fractions, so 2550 becomes 25.5.
                                double payed = realPayAmount / 100.0;
                                // This branch does not consult reportAllDays: TurboAgent.onPay
                                // runs only for same-day registrations, and other users are just
                                // logged.
                                if (registerToday) {
                                    String text = "快手 - 当天上报：" + payed;
                                    SdkUtil.logDebug(text);
                                    TurboAgent.onPay(payed);
                                } else {
                                    String text = "快手 - 非当天上报：" + payed;
                                    SdkUtil.logDebug(text);
                                }
                            }
                        }
                        // An exception thrown by any reporting SDK above skips this call and ends
                        // in failure.
                        callback.success(data);
                    } else {
                        // Non-zero codes are logged and the whole reply is passed to failure.
                        SdkUtil.logDebug("获取订单支付状态错误：" + result.toString());
                        callback.failure(result);
                    }
                } catch (Exception e) {
                    // Covers JSON errors and any exception from the reporting SDKs; the text is
                    // logged and then reported through SdkHelper.callbackError.
                    SdkUtil.logDebug("订单状态接口解析数据异常：" + e.toString());
                    SdkHelper.callbackError(e.toString(), callback);
                }
            }
        });
    }

    /**
     * Transport failures bypass the handler post and all reporting.
     */
    @Override
    public void failure(JSONObject result) {
        callback.failure(result);
    }

}
