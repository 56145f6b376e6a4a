/*
 * Holds the state behind the allergy and dietary preference pickers: the option list, info text,
 * field labels, the multi-selection flag and the user's choices, which are kept as upper-case
 * comma-joined strings. generatePreferenceData fills the option list, info text, flag and labels
 * for the current language from the app configuration, or from string resources when the
 * configuration lacks exactly one entry. getSelectedOptionsFromDisplayList matches the stored
 * choices against the option list. updateEditTextViews writes the choices into an EditText and
 * stores them back. openAllergiesDietaryBottomSheet shows the picker. Run generatePreferenceData
 * or getDefaultOptions first, because until then isMultiSelection is false and both labels are
 * null.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.AllergiesDietaryBottomSheetFragment;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.SignUpPreferenceInfo;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AllergiesDietaryUtil {
    /**
     * Option-type keys, compared with equals everywhere; in the default-value helpers any key
     * other than OPTION_ALLERGIES takes the dietary branch.
     */
    public static String OPTION_ALLERGIES = "Allergies";
    public static String OPTION_DIETARY = "Dietary";
    public static String OPTION_VIEW_ALL = "ViewAll";
    /**
     * Read once when the object is built and may be null, so every use checks it first.
     */
    private final AppConfigResponse appConfig = IncentivioAplication.getIncentivioAplicationInstance()
            .getAppConfigs();
    /**
     * extendAttrUserAllergies and extendAttrUserDietary hold the current choices as upper-case
     * comma-joined text; setTextForEditView writes them, and getSelectedOptionsFromDisplayList
     * falls back to them.
     */
    private String prefAllergies, prefDietary, infoText, extendAttrUserAllergies, extendAttrUserDietary;
    private List<String> selectionOptionsList, selectedAllegeList, selectedDieatList;
    private final Context context;
    private boolean isMultiSelection;

    public AllergiesDietaryUtil(Context context) {
        this.context = context;
    }

    // Shows the selected list of the given type in the first non-null edit text
    public void updateEditTextViews(String optionsType, EditText editTextAlleg, EditText editTextDieat) {
        // A one-item list is shown as is, while longer lists are joined by getSelectionsAsOneLine,
        // so ["PEANUT","SOY"] becomes "Peanut,Soy"; an empty or null list leaves "", which
        // formatSelectionText turns into null so the field is cleared.
        List<String> selectedList = null;
        if (optionsType.equals(OPTION_ALLERGIES)) {
            selectedList = getSelectedAllegeList();
        } else if (optionsType.equals(OPTION_DIETARY)) {
            selectedList = selectedDieatList;
        }
        String selectedValues = "";
        if (selectedList != null) {
            if (selectedList.size() == 1) {
                selectedValues = selectedList.get(0);
            } else if (selectedList.size() > 0) {
                selectedValues = getSelectionsAsOneLine(selectedList);
            }
        }
        // Only one field is written, the allergy one when both are given, but optionsType alone
        // decides which stored attribute is overwritten.
        if (editTextAlleg != null) {
            setTextForEditView(optionsType, formatSelectionText(selectedValues), editTextAlleg);
        } else if (editTextDieat != null) {
            setTextForEditView(optionsType, formatSelectionText(selectedValues), editTextDieat);
        }
    }

    /**
     * Re-renders both fields from the stored attributes; setTextForEditView writes each value back
     * upper-cased, or as null when it was the no-selection label.
     */
    public void updateEditTextViews(EditText editTextAlleg, EditText editTextDieat) {
        String selectedAlleg = getExtendAttrUserAllergies();
        String selectedDieat = getExtendAttrUserDietary();
        selectedAlleg = formatSelectionText(selectedAlleg);
        selectedDieat = formatSelectionText(selectedDieat);
        setTextForEditView(OPTION_ALLERGIES, selectedAlleg, editTextAlleg);
        setTextForEditView(OPTION_DIETARY, selectedDieat, editTextDieat);
    }

    /**
     * With no app configuration the option counts as enabled.
     */
    public boolean isDisableOption() {
        if (appConfig != null) {
            return appConfig.isSignUpPreferenceDisabled();
        }
        return false;
    }

    /**
     * Configuration values are used only when the allergy or dietary list holds exactly one entry;
     * null, empty or longer lists fall back to getDefaultOptions. For OPTION_VIEW_ALL only the two
     * labels are set.
     */
    public void generatePreferenceData(String optionSelectedType) {
        String language = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();
        if (appConfig != null && appConfig.getSignUpPreferenceInfo() != null) {
            SignUpPreferenceInfo signUpPreResponse = appConfig.getSignUpPreferenceInfo();
            if (optionSelectedType.equals(AllergiesDietaryUtil.OPTION_ALLERGIES)) {
                List<SignUpPreferenceInfo.Allergies> allegelist = signUpPreResponse.getAllergies();
                if (allegelist != null && allegelist.size() == 1) {
                    SignUpPreferenceInfo.Allergies allergies = allegelist.get(0);
                    // The flag must be set before getOptionsList, which reads it to decide whether
                    // to put the no-selection entry first.
                    setMultiSelection(allergies.isMultiSelectOption());
                    setInfoText(getInfoText(optionSelectedType, allergies, null, language));
                    setSelectionOptionsList(getOptionsList(optionSelectedType, allergies, null, language));
                    setPrefAllergies(getPreferenceName(optionSelectedType, allergies, null, language));
                } else {
                    getDefaultOptions(optionSelectedType);
                }
            } else if (optionSelectedType.equals(AllergiesDietaryUtil.OPTION_DIETARY)) {
                List<SignUpPreferenceInfo.Dietary> dieatlist = signUpPreResponse.getDietary();
                if (dieatlist != null && dieatlist.size() == 1) {
                    SignUpPreferenceInfo.Dietary dietary = dieatlist.get(0);
                    setMultiSelection(dietary.isMultiSelectOption());
                    setInfoText(getInfoText(optionSelectedType, null, dietary, language));
                    setSelectionOptionsList(getOptionsList(optionSelectedType, null, dietary, language));
                    setPrefDietary(getPreferenceName(optionSelectedType, null, dietary, language));
                } else {
                    getDefaultOptions(optionSelectedType);
                }
            } else {
                List<SignUpPreferenceInfo.Allergies> allegelist = signUpPreResponse.getAllergies();
                List<SignUpPreferenceInfo.Dietary> dieatlist = signUpPreResponse.getDietary();
                if (allegelist != null && allegelist.size() == 1) {
                    setPrefAllergies(getPreferenceName(OPTION_ALLERGIES, allegelist.get(0), null, language));
                } else {
                    setPrefAllergies(getDefaultPreferenceName(OPTION_ALLERGIES));
                }
                if (dieatlist != null && dieatlist.size() == 1) {
                    setPrefDietary(getPreferenceName(optionSelectedType, null, dieatlist.get(0), language));
                } else {
                    setPrefDietary(getDefaultPreferenceName(OPTION_DIETARY));
                }
            }
        } else {
            // Without configuration, the view-all case sets only the labels, while a single type
            // loads every default through getDefaultOptions.
            if (optionSelectedType.equals(AllergiesDietaryUtil.OPTION_VIEW_ALL)) {
                setPrefAllergies(getDefaultPreferenceName(OPTION_ALLERGIES));
                setPrefDietary(getDefaultPreferenceName(OPTION_DIETARY));
            } else {
                getDefaultOptions(optionSelectedType);
            }
        }
    }

    public List<String> getSelectedOptionsFromDisplayList(String optionSelectedType,
                                                          List<String> optionsList,
                                                          String optionsListFromUser) {
        List<String> optionsListSelected = new ArrayList<>();
        // A null argument means the stored attribute for the type is used; for OPTION_VIEW_ALL it
        // stays null and no option is matched.
        if (optionsListFromUser == null) {
            if (optionSelectedType.equals(AllergiesDietaryUtil.OPTION_ALLERGIES)) {
                optionsListFromUser = getExtendAttrUserAllergies();
            } else if (optionSelectedType.equals(AllergiesDietaryUtil.OPTION_DIETARY)) {
                optionsListFromUser = getExtendAttrUserDietary();
            }
        }
        if (optionsListFromUser != null) {
            // With stored "PEANUT,SOY" and options ["Peanut","Soy","Egg"], multi-selection yields
            // ["PEANUT","SOY"] in stored order, and single-selection keeps only the last part,
            // "SOY", without checking it against the list. Parts are compared untrimmed.
            if (optionsListFromUser.contains(",")) {
                String[] allegSplit = optionsListFromUser.split(",");
                if (isMultiSelection()) {
                    for (String selectedItem : allegSplit) {
                        for (String itemFromList : optionsList) {
                            if (selectedItem.equalsIgnoreCase(itemFromList)) {
                                optionsListSelected.add(itemFromList.toUpperCase());
                                break;
                            }
                        }
                    }
                } else {
                    if (allegSplit.length > 0) {
                        optionsListSelected.add(allegSplit[allegSplit.length - 1].toUpperCase());
                    }
                }
            } else {
                // A single stored value keeps the first option equal to it, ignoring case, in
                // upper case.
                for (String itemList : optionsList) {
                    if (optionsListFromUser.equalsIgnoreCase(itemList)) {
                        optionsListSelected.add(itemList.toUpperCase());
                        break;
                    }
                }
            }
        }
        // In single-selection mode the result is never empty: when nothing matched, it holds the
        // upper-cased no-selection label. In multi-selection mode it may be empty.
        if (!isMultiSelection() && optionsListSelected.size() == 0) {
            optionsListSelected.add(context.getString(R.string.no_selection).toUpperCase());
        }
        return optionsListSelected;
    }

    /**
     * Uses the language-keyed values of allergies, or else of dietary. A missing map or missing
     * language falls back to the resource array for the type. A language key mapped to null
     * returns null.
     */
    public List<String> getOptionsList(String optionSelectedType,
                                       SignUpPreferenceInfo.Allergies allergies,
                                       SignUpPreferenceInfo.Dietary dietary, String language) {
        List<String> multilangList = null;
        if (allergies != null && allergies.getValues() != null) {
            if (allergies.getValues().containsKey(language)) {
                multilangList = allergies.getValues().get(language);
            } else {
                multilangList = getDefaultOptionValuesList(optionSelectedType);
            }
        } else if (dietary != null && dietary.getValues() != null) {
            if (dietary.getValues().containsKey(language)) {
                multilangList = dietary.getValues().get(language);
            } else {
                multilangList = getDefaultOptionValuesList(optionSelectedType);
            }
        } else {
            multilangList = getDefaultOptionValuesList(optionSelectedType);
        }
        if (multilangList != null && multilangList.size() > 0) {
            // In single-selection mode the no-selection label is put first unless the list already
            // starts with it (ignoring case), so repeated calls don't add it twice.
            if (!isMultiSelection()) {
                String sampleOption = context.getResources().getString(R.string.no_selection);
                if (!multilangList.get(0).equalsIgnoreCase(sampleOption)) {
                    multilangList = updateOptionsWithNoSelection(multilangList);
                }
            }
        }
        return multilangList;
    }

    /**
     * Same lookup as getOptionsList: the allergies map wins when both are given, and a missing map
     * or language falls back to the resource header for the type.
     */
    public String getInfoText(String optionSelectedType,
                              SignUpPreferenceInfo.Allergies allergies,
                              SignUpPreferenceInfo.Dietary dietary, String language) {
        String infoText;
        if (allergies != null && allergies.getInfoText() != null) {
            if (allergies.getInfoText().containsKey(language)) {
                infoText = allergies.getInfoText().get(language);
            } else {
                infoText = getDefaultInfoText(optionSelectedType);
            }
        } else if (dietary != null && dietary.getInfoText() != null) {
            if (dietary.getInfoText().containsKey(language)) {
                infoText = dietary.getInfoText().get(language);
            } else {
                infoText = getDefaultInfoText(optionSelectedType);
            }
        } else {
            infoText = getDefaultInfoText(optionSelectedType);
        }
        return infoText;
    }

    /**
     * Same lookup as getInfoText, falling back to the resource label for the type.
     */
    public String getPreferenceName(String optionSelectedType,
                                    SignUpPreferenceInfo.Allergies allergies,
                                    SignUpPreferenceInfo.Dietary dietary, String language) {
        String prefName;
        if (allergies != null && allergies.getPreferenceName() != null) {
            if (allergies.getPreferenceName().containsKey(language)) {
                prefName = allergies.getPreferenceName().get(language);
            } else {
                prefName = getDefaultPreferenceName(optionSelectedType);
            }
        } else if (dietary != null && dietary.getPreferenceName() != null) {
            if (dietary.getPreferenceName().containsKey(language)) {
                prefName = dietary.getPreferenceName().get(language);
            } else {
                prefName = getDefaultPreferenceName(optionSelectedType);
            }
        } else {
            prefName = getDefaultPreferenceName(optionSelectedType);
        }
        return prefName;
    }

    /**
     * Builds a new list because the resource defaults come from Arrays.asList, which is fixed-size
     * and would throw on insertion.
     */
    private List<String> updateOptionsWithNoSelection(List<String> multilangList) {
        List<String> sList = new ArrayList<>();
        sList.add(context.getResources().getString(R.string.no_selection));
        sList.addAll(multilangList);
        return sList;
    }


    /**
     * The no-selection label (ignoring case) and the empty string become null so the caller clears
     * the field; null stays null.
     */
    private String formatSelectionText(String text) {
        String sampleOption = context.getResources().getString(R.string.no_selection);
        if (text != null) {
            if (text.equalsIgnoreCase(sampleOption) || text.isEmpty()) {
                return null;
            }
        }
        return text;
    }

    /**
     * Shows the text with only its first character raised, so "PEANUT,SOY" displays as
     * "Peanut,soy", and stores an upper-case copy. For null it clears the text, shows the type's
     * label as the hint, and clears the stored attribute.
     */
    private void setTextForEditView(String optionSelectedType, String selectedOptions, EditText editText) {
        if (selectedOptions != null) {
            editText.setText(convertToCamelCase(selectedOptions));
            if (optionSelectedType.equals(OPTION_ALLERGIES)) {
                setExtendAttrUserAllergies(selectedOptions.toUpperCase());
            } else if (optionSelectedType.equals(OPTION_DIETARY)) {
                setExtendAttrUserDietary(selectedOptions.toUpperCase());
            }
        } else {
            editText.setText("");
            editText.setHint(getHintText(optionSelectedType));
            if (optionSelectedType.equals(OPTION_ALLERGIES)) {
                setExtendAttrUserAllergies(null);
            } else if (optionSelectedType.equals(OPTION_DIETARY)) {
                setExtendAttrUserDietary(null);
            }
        }
    }

    /**
     * The hint is the type's label, and null for any other type.
     */
    private String getHintText(String optionSelectedType) {
        String hintText = null;
        if (optionSelectedType.equals(OPTION_ALLERGIES)) {
            hintText = getPrefAllergies();
        } else if (optionSelectedType.equals(OPTION_DIETARY)) {
            hintText = getPrefDietary();
        }
        return hintText;
    }

    /**
     * Returned as a LinkedList so callers can add or remove items, which the fixed-size
     * Arrays.asList result would refuse; an empty string yields one empty item.
     */
    public List<String> getViewSelectedOptionList(String textOptionsList) {
        String[] optionsArray = textOptionsList.toUpperCase().split(",");
        return new LinkedList<>(Arrays.asList(optionsArray));
    }

    /**
     * Each non-empty item is capitalised and followed by a comma, then the trailing comma is cut,
     * so ["SOY","","EGG"] gives "Soy,Egg".
     */
    private String getSelectionsAsOneLine(List<String> selectionsAsList) {
        StringBuilder sb = new StringBuilder();
        if (selectionsAsList.size() > 0) {
            for (String item : selectionsAsList) {
                if (!item.isEmpty()) {
                    sb.append(convertToCamelCase(item));
                    sb.append(",");
                }
            }
        }
        return formatTxtRemoveLastComma(sb.toString());
    }

    private String formatTxtRemoveLastComma(String text) {
        // Only text longer than two characters loses its last character, so a lone one-letter item
        // such as "A," keeps its comma.
        text = text != null && text.length() > 2 ? text.substring(0, text.length() - 1) : text;
        return text;
    }

    /**
     * Resets to resource defaults: allergies allow several choices and dietary only one. The flag
     * is set before getOptionsList so the no-selection entry is added correctly, and the null
     * arguments force the default arrays.
     */
    public void getDefaultOptions(String optionSelectedType) {
        setMultiSelection(getDefaultMultiSelectionStatus(optionSelectedType));
        setInfoText(getDefaultInfoText(optionSelectedType));
        setSelectionOptionsList(getOptionsList(optionSelectedType, null, null, null));
        setPrefAllergies(getDefaultPreferenceName(OPTION_ALLERGIES));
        setPrefDietary(getDefaultPreferenceName(OPTION_DIETARY));
    }

    private boolean getDefaultMultiSelectionStatus(String optionSelectedType) {
        boolean status;
        if (optionSelectedType.equals(OPTION_ALLERGIES)) {
            status = true;
        } else {
            status = false;
        }
        return status;
    }

    public String getDefaultInfoText(String optionSelectedType) {
        String infoText;
        if (optionSelectedType.equals(OPTION_ALLERGIES)) {
            // Reads resources through FacebookSdk.getApplicationContext() rather than the held
            // context.
            infoText = FacebookSdk.getApplicationContext().getResources().getString(
                    R.string.allergies_header);
        } else {
            infoText = FacebookSdk.getApplicationContext().getResources().getString(
                    R.string.dietary_header);
        }
        return infoText;
    }

    public String getDefaultPreferenceName(String optionSelectedType) {
        String selectedPrefName;
        if (optionSelectedType.equals(OPTION_ALLERGIES)) {
            selectedPrefName = context.getString(R.string.allergies);
        } else {
            selectedPrefName = context.getString(R.string.dietary);
        }
        return selectedPrefName;
    }

    public List<String> getDefaultOptionValuesList(String optionSelectedType) {
        List<String> optionsList;
        if (optionSelectedType.equals(OPTION_ALLERGIES)) {
            optionsList = Arrays.asList(FacebookSdk.getApplicationContext()
                    .getResources().getStringArray(R.array.allergies));
        } else {
            optionsList = Arrays.asList(FacebookSdk.getApplicationContext()
                    .getResources().getStringArray(R.array.dietary));
        }
        return optionsList;
    }

    /**
     * Any type other than OPTION_ALLERGIES reads the dietary field.
     */
    public String getEditString(String optionType, EditText txtAllegeValue, EditText txtDieatValue) {
        String prefText;
        if (optionType.equals(OPTION_ALLERGIES)) {
            prefText = txtAllegeValue.getText().toString();
        } else {
            prefText = txtDieatValue.getText().toString();
        }
        return prefText;
    }

    public void openAllergiesDietaryBottomSheet(Fragment fragment, String optionName,
                                                String optionsListToAdapter) {
        AllergiesDietaryBottomSheetFragment bottomSheet = new AllergiesDietaryBottomSheetFragment();
        bottomSheet.setOptionSelectedList(optionsListToAdapter);
        bottomSheet.setOptionVisibleType(optionName);
        // when set a target fragment, call the fragment by using getTargetFragment and cast it to your specific fragment
        bottomSheet.setTargetFragment(fragment, 0);
        bottomSheet.show(fragment.getParentFragmentManager(),
                "AllergiesDietaryBottomSheetFragment");
    }


    /**
     * Null or empty input gives ""; otherwise the first character is upper-cased and the rest
     * lower-cased, so "GLUTEN FREE" becomes "Gluten free".
     */
    public String convertToCamelCase(String input) {
        if (TextUtils.isEmpty(input))
            return "";
        char first = Character.toUpperCase(input.charAt(0));
        return first + input.substring(1).toLowerCase();
    }

    public void setSelectedDieatList(List<String> selectedDieatList) {
        this.selectedDieatList = selectedDieatList;
    }

    public List<String> getSelectedAllegeList() {
        return selectedAllegeList;
    }

    public void setSelectedAllegeList(List<String> selectedAllegeList) {
        this.selectedAllegeList = selectedAllegeList;
    }

    public String getPrefAllergies() {
        return prefAllergies;
    }

    public void setPrefAllergies(String prefAllergies) {
        this.prefAllergies = prefAllergies;
    }

    public String getPrefDietary() {
        return prefDietary;
    }

    public void setPrefDietary(String prefDietary) {
        this.prefDietary = prefDietary;
    }

    public String getExtendAttrUserAllergies() {
        return extendAttrUserAllergies;
    }

    public void setExtendAttrUserAllergies(String extendAttrUserAllergies) {
        this.extendAttrUserAllergies = extendAttrUserAllergies;
    }

    public String getExtendAttrUserDietary() {
        return extendAttrUserDietary;
    }

    public void setExtendAttrUserDietary(String extendAttrUserDietary) {
        this.extendAttrUserDietary = extendAttrUserDietary;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public List<String> getSelectionOptionsList() {
        return selectionOptionsList;
    }

    public void setSelectionOptionsList(List<String> selectionOptionsList) {
        this.selectionOptionsList = selectionOptionsList;
    }

    public boolean isMultiSelection() {
        return isMultiSelection;
    }

    public void setMultiSelection(boolean multiSelection) {
        isMultiSelection = multiSelection;
    }
}
