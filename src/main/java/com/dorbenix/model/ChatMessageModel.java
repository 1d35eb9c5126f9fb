/*
 * Holder for one chat line: its text, already decrypted when App stores it, and whether it came
 * from the other party or was sent locally.
 */
package com.dorbenix.model;

public class ChatMessageModel {

    private boolean incomingMessage;
    private String message;

    public boolean isIncomingMessage() {
        return incomingMessage;
    }

    public void setIncomingMessage(boolean incomingMessage) {
        this.incomingMessage = incomingMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
