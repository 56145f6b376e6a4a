/*
 * Shows a bottom sheet of allergy or dietary options that the user picks from, then sends the
 * chosen list to the target fragment through SelectionListener on Apply. The caller sets the
 * option type and an existing selection string through the two setters before the sheet is shown;
 * both are saved in the instance state and restored in onCreate. onCreateView builds an
 * AllergiesDietaryUtil for that type, derives the initial selection from the string, then finds
 * views, styles them, wires Apply and fills the list. The adapter reports each change through
 * adapterSelectedOption, and Apply sends the latest list, or the initial one if nothing changed.
 */
package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.AllergiesDietaryAdapter;
import com.ce.android.base.app.util.AllergiesDietaryUtil;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class AllergiesDietaryBottomSheetFragment extends BottomSheetDialogFragment implements AllergiesDietaryAdapter.OptionAdapterSelectionListener {

    public static final String ALLER_DIET_FRG_TAG = "AllergiesDietaryBottomSheetFragment";
    /**
     * Keys for keeping the caller's setter values when the fragment is recreated.
     */
    private static final String KEY_SELECTED_TYPE = "selected_type";
    private static final String KEY_EDIT_STRING = "edit_string";

    private SelectionListener selectionListener;
    private AllergiesDietaryUtil alleDietUtil;

    /**
     * selectedType picks which option set is built; editString holds an existing selection used to
     * pre-select options.
     */
    private String selectedType,editString;
    /**
     * optionSelectedList is the initial selection; updatedSelectionList stays null until the
     * adapter reports a change.
     */
    private List<String> optionSelectedList;
    private List<String> updatedSelectionList;
    private TextView txtHeaderTitle;
    private RecyclerView recyclerAllegeDite;
    private MaterialButton btnApply;

    public AllergiesDietaryBottomSheetFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null) {
            Dialog dialog = getDialog();
            dialog.getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
            // The expansion is posted with zero delay, so it runs after the current show handling
            // ends; it then opens the sheet fully instead of at its peek height.
            dialog.setOnShowListener(dialog12 -> {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    BottomSheetDialog d = (BottomSheetDialog) dialog12;
                    FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }, 0);
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here because onCreateView reads both values when it builds the helper and the
        // list.
        if (savedInstanceState != null) {
            selectedType = savedInstanceState.getString(KEY_SELECTED_TYPE);
            editString = savedInstanceState.getString(KEY_EDIT_STRING);
        }
        try {
            // The target fragment must implement SelectionListener; a wrong type fails here with a
            // clearer message, while a null target casts without error and leaves the listener
            // null.
            selectionListener = (SelectionListener) getTargetFragment();
        } catch (ClassCastException c) {
            throw new ClassCastException("Calling Fragment must implement SelectionListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SELECTED_TYPE, selectedType);
        outState.putString(KEY_EDIT_STRING, editString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.allergies_dietary_option, container, false);
        // The helper must exist before setupRecyclerView, and the views must be found before they
        // are styled or given listeners.
        initsAlleDietHelper();
        inits(view);
        setFontFace();
        setClickEvents();
        setupRecyclerView();
        return view;
    }

    private void inits(View view) {
        txtHeaderTitle = view.findViewById(R.id.txt_header_title);
        recyclerAllegeDite = view.findViewById(R.id.recycler_allege_dite);
        btnApply = view.findViewById(R.id.btn_alle_dite_apply);
    }


    private void setFontFace() {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()) {
            btnApply.setAllCaps(true);
        }
        CommonUtils.setTextViewStyle(FacebookSdk.getApplicationContext(), txtHeaderTitle, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(FacebookSdk.getApplicationContext(), btnApply, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);
    }

    private void setClickEvents() {
        btnApply.setOnClickListener(view -> {
            // When the user never changed anything, Apply sends the selection derived from
            // editString.
            if (updatedSelectionList == null) {
                //No updated list applied directly selected list
                updatedSelectionList = optionSelectedList;
            }
            //Sending list to listener using inteface
            selectionListener.selectedOptionAllergiesDietary(selectedType, updatedSelectionList);
            dismiss();
        });
    }

    private void setupRecyclerView() {
        // The header text, the option list and the pre-selected entries all come from the helper
        // built for selectedType, checked against editString.
        txtHeaderTitle.setText(alleDietUtil.getInfoText());
        List<String> selectionOptions = alleDietUtil.getSelectionOptionsList();
        List<String> selectedOptionViews = alleDietUtil.getSelectedOptionsFromDisplayList(selectedType, selectionOptions, editString);
        AllergiesDietaryAdapter allergiesDietaryAdap =
                new AllergiesDietaryAdapter(selectionOptions, selectedOptionViews, alleDietUtil.isMultiSelection(),
                        this);
        recyclerAllegeDite.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerAllegeDite.setAdapter(allergiesDietaryAdap);
    }

    private void initsAlleDietHelper() {
        // A new helper is built on every onCreateView, generated for selectedType, and it supplies
        // the initial selection derived from editString.
        alleDietUtil = new AllergiesDietaryUtil(getContext());
        alleDietUtil.generatePreferenceData(selectedType);
        optionSelectedList = alleDietUtil.getViewSelectedOptionList(editString);
    }

    @Override
    public void adapterSelectedOption(List<String> selectedOptionList) {
        // Keeps only the latest list from the adapter; Apply sends whatever is here when tapped.
        updatedSelectionList = selectedOptionList;
    }

    public interface SelectionListener {
        void selectedOptionAllergiesDietary(String selectedType, List<String> selectedOptionList);
    }

    /**
     * @param selectedType Identifier to create option.
     */
    public void setOptionVisibleType(String selectedType) {
        // Read when the view is built, so it must be set before the sheet is shown; it is also
        // kept across recreation.
        this.selectedType = selectedType;
    }

    /**
     * @param editString edit string used to pre select already selected options.
     */
    public void setOptionSelectedList(String editString) {
        // Like the type, it must be set before the view is built and survives recreation through
        // the saved state.
        this.editString = editString;
    }
}
