/*
 * An immutable profile change assembled by its Builder. Each setter stores one value and returns
 * the builder, and build copies the values into final fields.
 */
package com.alvatix.account.api;

/** A change to the signed-in user's profile: the user, the birth date (millis) and the gender. */
public class UpdateUserInfoRequest {
    public final String userId;
    public final long age;
    public final int gender;

    /**
     * Private, so a request can only come from Builder.build.
     */
    private UpdateUserInfoRequest(Builder builder) {
        this.userId = builder.userId;
        this.age = builder.age;
        this.gender = builder.gender;
    }

    public static class Builder {
        /**
         * Anything not set before build keeps the Java default: a null user, and 0 for age and
         * gender.
         */
        private String userId;
        private long age;
        private int gender;

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder age(long age) {
            this.age = age;
            return this;
        }

        public Builder gender(int gender) {
            this.gender = gender;
            return this;
        }

        public UpdateUserInfoRequest build() {
            return new UpdateUserInfoRequest(this);
        }
    }
}
