// Stand-in for Stripe's card tokens (billing service, not reachable here): the answer to createToken.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {

    void onSuccess(Token token);

    void onError(Exception error);
}
