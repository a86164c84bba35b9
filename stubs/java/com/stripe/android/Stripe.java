// Stand-in for Stripe's card tokens (billing service, not reachable here). It answers unpaid: createToken fails
// unless a test has called setPaymentsAllowedForTests(true); then it gives a token with a fresh id.
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {

    private static boolean paymentsAllowed;

    public Stripe(Context context, String publishableKey) {
    }

    public static void setPaymentsAllowedForTests(boolean allowed) {
        paymentsAllowed = allowed;
    }

    public void createToken(Card card, String publishableKey, TokenCallback callback) {
        // Answers at once, on the caller's thread.
        if (!paymentsAllowed) {
            callback.onError(new Exception("Card payments are not available."));
            return;
        }
        callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24)));
    }
}
