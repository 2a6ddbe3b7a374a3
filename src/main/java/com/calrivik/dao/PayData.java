package com.calrivik.dao;

/**
 * Plain holder with every field as a string. itemID must parse as a decimal integer, because
 * YZSDK.pay picks the payment route from it.
 */
public class PayData {
    //商户ID
    public String merchant_id;

    //支付项目ID
    public String project_id;

    //发起支付的用户ID
    public String user_id;

    //用户邮箱
    public String email;

    //用户名字
    public String useName;

    //需支付金额
    public String price;

    //货币符号
    public String currency;

    //商品ID
    public String itemID;

    //用户选择的商品描述
    public String description;

    //商品名称
    public String itemName;

    //用户选择的商品价格
    public String itemPrice;

    //商品说明
    public String itemDescription;

    //游戏角色，游戏ID
    public String parameter1;

    public String extraParamet;
}
