/*
 * Stand-in for Answers' InviteEvent: Answers is not served. An invite and the channel it went by.
 */
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent {

    public InviteEvent() {
        super("invite");
    }

    public InviteEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }
}
