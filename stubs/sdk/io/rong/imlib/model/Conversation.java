// Stand-in for the RongCloud IM client library's conversation types, which are not served.
package io.rong.imlib.model;

public class Conversation {

    private Conversation() {
    }

    public enum ConversationType {
        CUSTOMER_SERVICE("customer_service");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The name used in a conversation URI path (the caller lower-cases it). */
        public String getName() {
            return name;
        }
    }
}
