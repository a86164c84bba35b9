// Stand-in for Stripe's card entry view (billing service, not reachable here): number, expiry (MM/YY) and CVC fields,
// tagged "card_number", "card_expiry" and "card_cvc". getCard() gives the Card typed, to be checked by its validate
// methods (BookActivity reads those to tell which field is wrong).
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardInputWidget extends LinearLayout {

    private final EditText number;
    private final EditText expiry;
    private final EditText cvc;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        number = field("card_number", "Card number", 4f);
        expiry = field("card_expiry", "MM/YY", 2f);
        cvc = field("card_cvc", "CVC", 1.5f);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        expiry.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvc.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private EditText field(String tag, String hint, float weight) {
        EditText field = new EditText(getContext());
        field.setTag(tag);
        field.setHint(hint);
        field.setSingleLine(true);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public Card getCard() {
        Integer month = null, year = null;
        String[] parts = expiry.getText().toString().trim().split("/");
        if (parts.length == 2) {
            try {
                month = Integer.parseInt(parts[0].trim());
                year = Integer.parseInt(parts[1].trim());
                if (year < 100) year += 2000;
            } catch (NumberFormatException e) {
                month = null;
            }
        }
        // Always gives a Card, even for bad input; the real widget gives null unless every field
        // is valid.
        return new Card(number.getText().toString(), month, year, cvc.getText().toString().trim());
    }
}
