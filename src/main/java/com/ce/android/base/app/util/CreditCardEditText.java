/*
 * Turns an EditText into a card-number field that watches its own edits and draws a brand icon
 * inside its right padding. Each text change strips spaces and tests the brand patterns built in
 * init; the matching drawable resource id becomes the current card type, is loaded for onDraw and
 * is passed to any registered listener. After each edit, afterTextChanged inserts a space after
 * every fourth digit and deletes characters that are not digits or spaces. getCardType returns the
 * last id chosen, falling back to the default icon id.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.EditText;

import com.ce.android.base.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardEditText extends EditText implements TextWatcher {
    private CreditCardTypeListener listener;
    private Drawable currentDrawable;
    private Context context;
    private SparseArray<Pattern> mCCPatterns = null;
    private final int mDefaultDrawableResId = R.drawable.ic_card_default;
    private int mCurrentDrawableResId = R.drawable.ic_card_default;
    private static final char space = ' ';

    public CreditCardEditText(Context context) {
        super(context);
        init(context);
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setCardTypeListener(CreditCardTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the current id only when it is one of the six brand icons, otherwise the default id.
     */
    public int getCardType() {
        if (context != null) {
            if (mCurrentDrawableResId == R.drawable.ic_card_visa) {
                return R.drawable.ic_card_visa;
            } else if (mCurrentDrawableResId == R.drawable.ic_card_mastercard) {
                return R.drawable.ic_card_mastercard;
            } else if (mCurrentDrawableResId == R.drawable.ic_card_amex) {
                return R.drawable.ic_card_amex;
            } else if (mCurrentDrawableResId == R.drawable.ic_card_dinersclub) {
                return R.drawable.ic_card_dinersclub;
            } else if (mCurrentDrawableResId == R.drawable.ic_card_jcb) {
                return R.drawable.ic_card_jcb;
            } else if (mCurrentDrawableResId == R.drawable.ic_card_discover) {
                return R.drawable.ic_card_discover;
            }
        }
        return R.drawable.ic_card_default;
    }

    private void init(Context context) {
        this.context = context;
        this.addTextChangedListener(this);
        if (mCCPatterns == null) {
            mCCPatterns = new SparseArray<>();
            // Visa needs a 4 plus two to twelve digits, optionally three more, so lengths 3 to 16
            // match; typing 4 or 41 still shows the default icon until the third digit.
            mCCPatterns.put(R.drawable.ic_card_visa, Pattern.compile("^4[0-9]{2,12}(?:[0-9]{3})?$"));
            mCCPatterns.put(R.drawable.ic_card_mastercard, Pattern.compile("^5$|^5[1-5][0-9]{0,14}$|^2[2]?[2]?$|^2221[0-9]{0,12}$|^222[3-9][0-9]{0,12}$|^22[3-9][0-9]{0,13}$|^2[3-6][0-9]{0,14}$|^2[7]?$|^27[2]?$|^27[0-1][0-9]{0,12}$|^2720[0-9]{0,12}$"));
            // Amex is 34 or 37 plus one to thirteen digits; the last three patterns have no end
            // anchor, so any longer input with their prefix still matches.
            mCCPatterns.put(R.drawable.ic_card_amex, Pattern.compile("^3[47][0-9]{1,13}$"));
            mCCPatterns.put(R.drawable.ic_card_dinersclub, Pattern.compile("^(36|38|30[0-5])"));
            mCCPatterns.put(R.drawable.ic_card_jcb, Pattern.compile("^35"));
            mCCPatterns.put(R.drawable.ic_card_discover, Pattern.compile("^(6011|65|64[4-9]|622)"));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mCCPatterns == null) {
            init(context);
        }

        int oldCard = 0;
        // SparseArray keeps keys in ascending order, so patterns are tried by increasing resource
        // id rather than the order they were put in init, and the first match wins.
        for (int i = 0; i < mCCPatterns.size(); i++) {
            int key = mCCPatterns.keyAt(i);
            Pattern p = mCCPatterns.get(key);
            Matcher m = p.matcher(s.toString().replaceAll(" ", ""));
            if (m.find()) {
                oldCard = key;
                break;
            }
        }

        // Example: spaceless 41111111 matches Visa, so the Visa id becomes current; an empty field
        // matches nothing and restores the default id.
        if (oldCard > 0 && oldCard != mCurrentDrawableResId) {
            //A different card type was matched, update the icon
            mCurrentDrawableResId = oldCard;
        } else if (oldCard == 0) {
            mCurrentDrawableResId = mDefaultDrawableResId;
        }

        if (mCurrentDrawableResId != 0) {
            currentDrawable = getResources().getDrawable(mCurrentDrawableResId);
        }

        if (listener != null)
            listener.onCard(mCurrentDrawableResId);

        setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentDrawable == null) {
            return;
        }

        int errorImageOffset = 0;
        // Density is truncated to an int before scaling: 1.5 gives a 32 pixel offset, 2.625 gives
        // 64, leaving room for the error icon.
        if (getError() != null && getError().length() > 0) {
            int density = (int) getResources().getDisplayMetrics().density;
            errorImageOffset = density * 32;
        }

        // Card icon is drawn at the right edge, scaled to the content height
        final int rightPadding = getWidth() - getPaddingRight() - errorImageOffset;
        // Icon height equals the content height and its width keeps the drawable's aspect ratio:
        // content 100 pixels tall with a 48 by 32 drawable gives a 150 pixel wide icon ending at
        // the right padding.
        int actualLeftOffset = (int) (rightPadding - (getHeight() - getPaddingBottom() - getPaddingTop())
                * ((float) currentDrawable.getIntrinsicWidth() / currentDrawable.getIntrinsicHeight()));
        currentDrawable.setBounds(actualLeftOffset, getPaddingTop(),
                rightPadding, getHeight() - getPaddingBottom());
        currentDrawable.draw(canvas);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String currentString = s.toString().replaceAll(" ", "");
        // Once spaces are removed, accepts digits, optionally with one dot and more digits; empty
        // text fails and reaches the else branch, where its zero length skips deletion.
        if (currentString.matches("\\d+(?:\\.\\d+)?")) {
            // Removes a trailing space at lengths divisible by five, as left when backspacing over
            // 1234 5 gives 1234 followed by a space.
            if (s.length() > 0 && s.length() % 5 == 0 && space == s.charAt(s.length() - 1)) {
                s.delete(s.length() - 1, s.length());
            }
            // Typing 12345 moves a space in before the fifth digit, giving 1234 5; once three
            // spaces exist the split yields four parts, so a seventeenth digit gets no space.
            if (s.length() > 0 && (s.length() % 5) == 0 && Character.isDigit(s.charAt(s.length() - 1))
                    && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                s.insert(s.length() - 1, String.valueOf(space));
            }
        } else {
            if (s.length() > 0) {
                // Walks back over trailing digits and spaces to the last other character and
                // deletes it, so 12a34 becomes 1234; if the scan reaches index 0, the first
                // character is deleted.
                int i = s.length() - 1;
                while (i > 0 && (Character.isDigit(s.charAt(i)) || space == s.charAt(i))) {
                    i--;
                }
                s.delete(i, i + 1);
            }
        }
        setError(null);
    }

    public interface CreditCardTypeListener {
        void onCard(int res);
    }
}
