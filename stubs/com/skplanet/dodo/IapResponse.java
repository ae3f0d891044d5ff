/*
 * Stand-in for the T store IAP SDK's IapResponse: the content of an answer from the store.
 */
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {

    private final byte[] content;

    IapResponse(String content) {
        this.content = content.getBytes(StandardCharsets.UTF_8);
    }

    public int getContentLength() {
        return content.length;
    }

    public String getContentToString() {
        return new String(content, StandardCharsets.UTF_8);
    }
}
