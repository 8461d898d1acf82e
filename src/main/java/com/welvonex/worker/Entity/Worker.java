/*
 * Holds the worker profile plus order counts and money totals, which Common.AuthorInfo fills from
 * the stored JSON. Every field is a String except CerIsUpload.
 */
package com.welvonex.worker.Entity;

public class Worker {
    //用户信息
    public String UserName;
    public String RealName;
    public String ServicesType;
    public String MoneyType;
    public String CreateDate;
    public String Address;
    public String LastPayMoneyDate;
    public String BankUser;
    public String BankCard;
    public String BankAddress;
    public String BankType;
    public String Auth;
    public String WorkerAreas;
    public String CategoryIDS;

    /**
     * True only when the stored JSON value is exactly the string "1"; any other value gives false.
     */
    public boolean CerIsUpload;
    //订单信息 --------------------------------------------------
    public String Order_Count_All;
    public String Order_Count_Working;
    public String Order_Count_Wait;
    public String Order_Count_Over;
    public String Money_Order;
    public String Money_Bills_All;
    public String Money_Bills_Over;
    public String Money_Bills_Wait;

}
