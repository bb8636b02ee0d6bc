/*
 * Stand-in for the Alipay pay helper OrderInfo (the app's helper around the Alipay SDK, not in the
 * served SDK). It keeps the pay number, subject and price; getExtraData() joins the other fields
 * as "key=value&key=value..." (kind=wash|product|recharge, userId, then storeId or
 * ids/isPoint/point, then nonce where given).
 */
package com.alipay.sdk.pay;

public class OrderInfo {
    public String payNo;
    public String subject;
    public String price;
    private final String extraData;

    private OrderInfo(String payNo, String subject, String price, String extraData) {
        this.payNo = payNo;
        this.subject = subject;
        this.price = price;
        this.extraData = extraData;
    }

    public String getExtraData() {
        return extraData;
    }

    /** 洗车预约 */
    public static OrderInfo getWashCarOrderInfo(String payNo, String subject, String body, String price,
                                                String userId, String storeId, String notifyUrl,
                                                String random) {
        return new OrderInfo(payNo, subject, price,
                "kind=wash&userId=" + userId + "&storeId=" + storeId + "&nonce=" + random);
    }

    /** 商品购买, 可用积分抵扣 */
    public static OrderInfo getOtherServiceOrderInfo(String payNo, String subject, String body,
                                                     String price, String notifyUrl, String userId,
                                                     String ids, boolean hasIntegral,
                                                     String integralAmount) {
        return new OrderInfo(payNo, subject, price,
                "kind=product&userId=" + userId + "&ids=" + ids + "&isPoint=" + (hasIntegral ? "1" : "0")
                        + "&point=" + integralAmount);
    }

    /** 余额充值 */
    public static OrderInfo getBalanceRechargeInfo(String payNo, String subject, String body,
                                                   String money, String notifyUrl, String userId,
                                                   String random) {
        return new OrderInfo(payNo, subject, money,
                "kind=recharge&userId=" + userId + "&nonce=" + random);
    }
}
