/*
 * Event carrying a user id and an opt value that starts at 0.
 */
package com.kg.v1.eventbus;

public class ReddotEvent {
    public ReddotEvent(String uid) {
        this.uid = uid;
    }

    public String uid;
    public int opt = 0;
}
