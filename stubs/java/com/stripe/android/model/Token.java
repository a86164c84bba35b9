// Stand-in for Stripe's card tokens (billing service, not reachable here): a token id for the backend.
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
