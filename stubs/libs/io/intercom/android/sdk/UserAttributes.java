// Stand-in for the Intercom SDK class io.intercom.android.sdk.UserAttributes, which is not served.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class UserAttributes {
    private final Map<String, Object> attributes;

    private UserAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public static class Builder {
        private final Map<String, Object> attributes = new HashMap<>();

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Builder withUserId(String userId) {
            attributes.put("user_id", userId);
            return this;
        }

        public Builder withPhone(String phone) {
            attributes.put("phone", phone);
            return this;
        }

        public Builder withEmail(String email) {
            attributes.put("email", email);
            return this;
        }

        /**
         * Stores the custom map itself, not a copy, nested whole under one key.
         */
        public Builder withCustomAttributes(Map<String, ?> customAttributes) {
            attributes.put("custom_attributes", customAttributes);
            return this;
        }

        /**
         * The built attributes share the builder's map, so later with calls change them.
         */
        public UserAttributes build() {
            return new UserAttributes(attributes);
        }
    }
}
