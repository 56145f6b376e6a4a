/*
 * A bottom-sheet dialog that shows one order item's special instructions and, when a done listener
 * was supplied, lets the user edit them and hands the updated item back. setData must be called
 * before the dialog is shown, because onCreate dismisses when no item is set and onCreateView
 * reads the item directly. With a null listener the text field is read-only, the pencil icon is
 * hidden and Done only dismisses. With a listener, Done writes the edited text into the same
 * OrderItem and calls the listener before dismissing. Every dismissal hides the soft keyboard.
 */
package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.sdk.domain.order.OrderItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SpecialInstructionsFragment extends BottomSheetDialogFragment {
    private View rootView;

    private SpecialInstructionsDoneListener listener;

    private OrderItem orderItem;

    public static final String TAG = SpecialInstructionsFragment.class.getName();

    public SpecialInstructionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here in onCreate, before the dialog itself is built, so that
        // DialogStyle takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // Recreated by the system without what setData gave; there is no item to show.
        if (orderItem == null) {
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Dialog dialog = getDialog();
        dialog.getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        dialog.setOnShowListener(dialogInterface -> {
            final int animationAppearDelayMillis = 0;
            // A zero delay still defers the expansion to a later pass of the main looper, after
            // the show callback has returned.
            new Handler().postDelayed(() -> {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                // Forcing STATE_EXPANDED opens the sheet at full height instead of its collapsed
                // peek height.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }, animationAppearDelayMillis);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is cached, so a second onCreateView call reuses the same views and
        // reapplies all of the setup below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.instructions_edit_dialog_layout, container);
        }

        TextView titleView = rootView.findViewById(R.id.title_view);
        EditText editText = rootView.findViewById(R.id.special_instructions_edittext);
        int customizationChars = AppConfigs.customizationChars();
        // A value of zero or less means no length cap. For example, 140 limits the field to 140
        // characters.
        if (customizationChars > 0) {
            InputFilter[] inputFilter = {new InputFilter.LengthFilter(customizationChars)};
            editText.setFilters(inputFilter);
        }
        TextView underneathText =
                rootView.findViewById(R.id.special_instructions_underneath_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), underneathText,
                TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSpecialInstructionNoteShow()) {
            underneathText.setVisibility(View.VISIBLE);
        } else {
            underneathText.setVisibility(View.GONE);
        }
        TextView additionalNote = rootView.findViewById(R.id.special_instructions_note_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), additionalNote,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .showAdditionalNoteInSpecialInstructions()) {
            additionalNote.setVisibility(View.VISIBLE);
        }

        // The field starts with the item's current instructions, so any text already on the item
        // is shown before the user edits it.
        editText.setText(orderItem.getItemInstructions());
        editText.setHint(getResources().getString(R.string.special_instructions_edit_text_hint));
        TextView doneButton = rootView.findViewById(R.id.done_button);

        if (listener == null) {
            editText.setFocusable(false);
            rootView.findViewById(R.id.pencil_image).setVisibility(View.GONE);
        } else {
            editText.setFocusable(true);
            // The cursor is placed after the existing text, so typing appends to it.
            editText.setSelection(editText.getText().length());
            rootView.findViewById(R.id.pencil_image).setVisibility(View.VISIBLE);
        }

        doneButton.setOnClickListener(v -> {
            if (listener != null) {
                // The caller's OrderItem is changed in place before it is passed back to the
                // listener.
                orderItem.setItemInstructions(editText.getText().toString());
                listener.onDoneSpecialInstructions(orderItem);
            }
            dismiss();
        });

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), titleView,
                TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), editText,
                TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton,
                TextViewUtils.TextViewTypes.BUTTON);

        return rootView;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        CommonUtils.hideSoftKeyboard(getActivity());
    }

    /**
     * Both values are kept only in fields, so they must be supplied through this method each time
     * the fragment is created.
     */
    public void setData(OrderItem orderItem,
                        SpecialInstructionsDoneListener listener) {
        this.orderItem = orderItem;
        this.listener = listener;
    }

    public interface SpecialInstructionsDoneListener {
        void onDoneSpecialInstructions(final OrderItem orderItem);
    }
}
