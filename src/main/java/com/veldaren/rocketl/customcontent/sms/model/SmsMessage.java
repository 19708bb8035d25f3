/*
 * A plain SMS, counted as discarded only when its body is null.
 */
package com.veldaren.rocketl.customcontent.sms.model;

public class SmsMessage extends Message {

    @Override
    public boolean isDiscarded() {
        return getBody() == null;
    }
}
