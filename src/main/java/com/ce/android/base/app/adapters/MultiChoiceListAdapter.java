/*
 * Lists the choices of one multi-choice survey question as checkbox rows. Each row's checked state
 * comes from the Answer stored under questionId in the shared answerHashMap, or from the choice's
 * default flag when no answer exists yet. Ticking or unticking a box hides the soft keyboard, then
 * reports the question id, choice id and new state to the UpdateAnswersMap callback. This adapter
 * only reads the map and never writes to it.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.Choice;

import java.util.HashMap;
import java.util.List;

public class MultiChoiceListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Choice> results;
    /**
     * Map shared with the caller and keyed by question id. getView reads it on every call, so a
     * row drawn after an update reflects the stored answer.
     */
    private HashMap<String, Answer> answerHashMap;
    private String questionId;
    private ProgressDialog progressBar;
    private SurveyListAdapter.UpdateAnswersMap updateAnswersMap;

    public MultiChoiceListAdapter(Activity activity, List<Choice> results, HashMap<String, Answer> answerHashMap, String questionId, SurveyListAdapter.UpdateAnswersMap updateAnswersMap) {
        this.activity = activity;
        this.results = results;
        this.answerHashMap = answerHashMap;
        this.questionId = questionId;
        this.updateAnswersMap = updateAnswersMap;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int location) {
        return results.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is looked up once and then kept.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // unchecked with no listener attached.
        convertView = inflater.inflate(R.layout.survey_list_item_for_check_box, null);

        TextView cb_survey_title = (TextView) convertView.findViewById(R.id.cb_survey_title);
        CheckBox cb_survey_check_box = (CheckBox) convertView.findViewById(R.id.cb_survey_check_box);
        CommonUtils.setTextViewStyle(activity.getApplicationContext(), cb_survey_title, TextViewUtils.TextViewTypes.LABELS);
        // Only the first display info's title is shown, upper-cased before formatting.
        cb_survey_title.setText(CommonUtils.getFormattedText(results.get(position).getChoiceDisplayInfos().get(0).getTitle().toUpperCase()));
        Answer answerObject = answerHashMap.get(questionId);
        // An existing answer decides every box and overrides defaults. For example, if the answer
        // lists only choice B, a default choice A shows unchecked.
        if(answerObject!=null)
        {
            if(isAnswerIdAvailable(results.get(position).getChoiceId())) {
                cb_survey_check_box.setChecked(true);
            }
            else {
                cb_survey_check_box.setChecked(false);
            }
        }
        else {
            // Defaults apply only while the question has no stored answer.
            if(results.get(position).getIsDefault()==true){
                cb_survey_check_box.setChecked(true);
            }
        }
        // The listener is attached after the initial setChecked calls, so restoring the saved
        // state never reports a change back.
        cb_survey_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideSoftKeyboard(activity);
                if(isChecked) {
                    updateAnswersMap.onAnswerMapUpdateListener(questionId, results.get(position).getChoiceId(),true );
                }
                else{
                    updateAnswersMap.onAnswerMapUpdateListener(questionId, results.get(position).getChoiceId(), false);
                }
            }
        });

        return convertView;
    }

    /**
     * Matches choiceId case-insensitively against the stored answer's choice ids. It returns false
     * for a null id or when there is no answer.
     */
    private boolean isAnswerIdAvailable(String choiceId)
    {
        Answer answerObject = answerHashMap.get(questionId);
        boolean isChoiceAvailable = false;

        if (choiceId != null && answerObject != null) {
            for (String choice_id : answerObject.getChoiceIds()) {
                if (choiceId.equalsIgnoreCase(choice_id)) {
                    isChoiceAvailable = true;
                    break;
                }
            }
        }
        return isChoiceAvailable;
    }

    /**
     * Hides the keyboard only when some view in the activity has focus and that view has a window
     * token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if( activity != null) {
            if (activity.getCurrentFocus() != null)
                if(activity.getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

                }
        }
    }
}
