/*
 * Holds one money record as public String fields; being Serializable, it can be written with Java
 * serialization.
 */
package com.welvonex.worker.Entity;

public class MoneyItem implements java.io.Serializable {

    public String MID;
    public String Title;
    public String Money;
    public String Remark;
    public String BankUser;
    public String BankType;
    public String BankCard;
    public String Success;
    public String CreateDate;

    public String BillsID;
    public String PayPic;
}
