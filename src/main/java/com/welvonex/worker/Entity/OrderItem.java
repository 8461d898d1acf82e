/*
 * Holds one order, its amount included, as public String fields; it is Serializable.
 */
package com.welvonex.worker.Entity;

public class OrderItem implements java.io.Serializable {

    public String OID;
    public String Title;
    public String SendDate;
    public String ProductTitle;

    public String Address;
    public String Phone;

    public String Money;
}
