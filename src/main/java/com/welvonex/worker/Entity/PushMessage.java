/*
 * Holds one push message as public String fields; it is not Serializable.
 */
package com.welvonex.worker.Entity;

public class PushMessage {
    public String PushID;
    public String Type;
    public String PushTitle;
    public String PushContent;

    public String Value;
}
