// Stand-in for the Facebook SDK's game request content: the request's message.
package com.facebook.share.model;

/**
 * Immutable holder of one message, set through its Builder.
 */
public final class GameRequestContent {
    private final String mMessage;

    private GameRequestContent(Builder builder) {
        mMessage = builder.mMessage;
    }

    public String getMessage() {
        return mMessage;
    }

    public static final class Builder {
        private String mMessage;

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
