package com.nornezo.tube;

/**
 * Answer to requestChatComments: status 0 on success, 2 on a failed fetch.
 */
public interface ChatCallback {
    void onCommentsFetched(int status);
}
