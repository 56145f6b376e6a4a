/*
 * A TextView that cuts long text to two lines with a clickable "more" link and toggles to the full
 * text with a "less" link. setExpandableText stores the full text in the view's tag. After the
 * next layout pass, makeTextViewResizable cuts the text and attaches a ClickableSpan. A click
 * restores the tagged text and calls makeTextViewResizable again in the opposite mode. The link
 * strings are loaded from resources in the attribute constructors.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ce.android.base.app.R;

public class ExpandableTextView extends TextView{
    private static final int MAX_LINES = 2;
    private static final String ELlIPSIZE_TEXT ="...";

    private String VIEW_MORE_TEXT;
    private String VIEW_LESS_TEXT;

    public ExpandableTextView(Context context) {
        super(context);
        VIEW_MORE_TEXT = context.getString(R.string.text_more);
        VIEW_LESS_TEXT = context.getString(R.string.text_less);
    }

    public ExpandableTextView(final Context context, AttributeSet attrs){
        super(context, attrs);
        VIEW_MORE_TEXT = context.getString(R.string.text_more);
        VIEW_LESS_TEXT = context.getString(R.string.text_less);
    }

    public ExpandableTextView(final Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        VIEW_MORE_TEXT = context.getString(R.string.text_more);
        VIEW_LESS_TEXT = context.getString(R.string.text_less);
    }

    public void setExpandableText(CharSequence textToExpand){
        setText(textToExpand, BufferType.SPANNABLE);
        makeTextViewResizable(this, MAX_LINES,VIEW_MORE_TEXT, true);
    }

    public void makeTextViewResizable(final TextView txtView, final int maxLine, final String expandText, final boolean viewMore) {

        // The tag holds the full text so a click can restore it. Each call overwrites the tag with
        // the current text, so this method must always run on full text. The click handler
        // guarantees this by resetting the text first.
        txtView.setTag(txtView.getText());
        final ViewTreeObserver vto = txtView.getViewTreeObserver();
        //Below code to show text with ...(ELlIPSIZE_TEXT) and "view More" text
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = txtView.getViewTreeObserver();
                // The listener removes itself, so it runs once per call, after layout, when
                // getLineCount and getLayout are valid.
                obs.removeOnGlobalLayoutListener(this);

                String text;
                int lineEndIndex;

                // This compares against MAX_LINES, not maxLine, so text of two lines or fewer is
                // left untouched in both modes.
                if (txtView.getLineCount() > MAX_LINES) {
                    if (maxLine == 0) {
                        lineEndIndex = txtView.getLayout().getLineEnd(0);
                        // With maxLine 0, only the first line is kept, shortened by the link's
                        // length, followed by a space and the link.
                        text = txtView.getText().subSequence(0, (lineEndIndex - expandText.length() + 1)) + " " + expandText;
                        txtView.setText(text);
                        // LinkMovementMethod is what lets a ClickableSpan receive taps.
                        txtView.setMovementMethod(LinkMovementMethod.getInstance());
                        txtView.setText(setClickableTextViewAreaResizable(Html.fromHtml(txtView.getText().toString()), txtView, maxLine, expandText, viewMore), BufferType.SPANNABLE);
                    } else if (maxLine > 0 && txtView.getLineCount() >= maxLine) {
                        lineEndIndex = txtView.getLayout().getLineEnd(maxLine - 1);
                        // Example: if the second line ends at index 80 and expandText is 4
                        // characters long, this keeps 80 - 4 - 3 + 1 = 74 characters, trims them,
                        // and appends "... " and the link.
                        text = txtView.getText().subSequence(0, (lineEndIndex - expandText.length() - ELlIPSIZE_TEXT.length() + 1)).toString().trim() + "..." + " " + expandText;
                        txtView.setText(text);
                        txtView.setMovementMethod(LinkMovementMethod.getInstance());
                        txtView.setText(setClickableTextViewAreaResizable(Html.fromHtml(txtView.getText().toString()), txtView, maxLine, expandText, viewMore), BufferType.SPANNABLE);
                    } else {
                        // Expanded mode (maxLine -1): the whole laid-out text is kept and the link
                        // is appended after it.
                        lineEndIndex = txtView.getLayout().getLineEnd(txtView.getLayout().getLineCount() - 1);
                        text = txtView.getText().subSequence(0, (lineEndIndex)) + " " + expandText;
                        txtView.setText(text);
                        txtView.setMovementMethod(LinkMovementMethod.getInstance());
                        txtView.setText(setClickableTextViewAreaResizable(Html.fromHtml(txtView.getText().toString()), txtView, lineEndIndex, expandText, viewMore), BufferType.SPANNABLE);
                    }
                }
            }
        });
    }

    private SpannableStringBuilder setClickableTextViewAreaResizable(final Spanned textToExpand, final TextView txtView,
                                           final int maxLine, final String expandText, final boolean viewMore) {

        String str = textToExpand.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(textToExpand);

        // The span covers the last occurrence of expandText in the string. If expandText is
        // absent, the text is returned with no span.
        if (str.contains(expandText)) {

            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    // In viewMore mode, a click expands with maxLine -1 and the "less" text.
                    // Otherwise it collapses back to two lines with the "more" text.
                    if (viewMore) {
                        txtView.setLayoutParams(txtView.getLayoutParams());
                        txtView.setText(txtView.getTag().toString(), BufferType.SPANNABLE);
                        txtView.invalidate();
                        makeTextViewResizable(txtView, -1, VIEW_LESS_TEXT, false);

                    } else {
                        txtView.setLayoutParams(txtView.getLayoutParams());
                        txtView.setText(txtView.getTag().toString(), BufferType.SPANNABLE);
                        txtView.invalidate();
                        makeTextViewResizable(txtView, 2, VIEW_MORE_TEXT, true);
                    }
                }
            }, str.lastIndexOf(expandText), str.lastIndexOf(expandText) + expandText.length(), 0);
        }
        return ssb;
    }
}
