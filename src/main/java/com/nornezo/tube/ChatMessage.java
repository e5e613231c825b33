package com.nornezo.tube;

import com.google.api.client.util.DateTime;

/**
 * One live chat message as ChatHauler reads it.
 */
public final class ChatMessage {
    public String author;
    public String text;
    public DateTime publishedAt;
}
