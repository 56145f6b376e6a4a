/*
 * Shows one survey question's choices as radio-button rows where at most one is selected, and
 * reports each choice's selected state to an UpdateAnswersMap callback keyed by question id and
 * choice id. The selected index lives in a one-element array so the click lambda built in getView
 * can change it. Each row's radio button is remembered by position, so a click can set every
 * remembered button and report all choices again.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.Choice;

import java.util.HashMap;
import java.util.List;

public class SingleChoiceListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Choice> results;
    private final String questionId;
    private final SurveyListAdapter.UpdateAnswersMap updateAnswersMap;
    /**
     * -1 means no choice is picked yet. It is kept in an array so the lambda in getView can write
     * to it.
     */
    private final int[] selectedPosition = {-1};
    private LayoutInflater inflater = null;
    /**
     * Holds the latest radio button built for each position; a click walks it to check or uncheck
     * the rows.
     */
    HashMap<Integer, RadioButton> radioButtonsMap = new HashMap<>();

    public SingleChoiceListAdapter(Activity activity, List<Choice> results, HashMap<String, Answer> answersMap, String questionId, SurveyListAdapter.UpdateAnswersMap updateAnswersMap) {
        this.results = results;
        this.activity = activity;
        this.questionId = questionId;
        this.updateAnswersMap = updateAnswersMap;
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call inflates a new row with its own tag and
        // listener.
        View vi = inflater.inflate(R.layout.survey_list_item_for_radio_button, null);
        Choice result = (Choice) getItem(position);
        TextView title = (TextView) vi.findViewById(R.id.rb_survey_title);
        CommonUtils.setTextViewStyle(activity.getApplicationContext(), title, TextViewUtils.TextViewTypes.LABELS);
        // Only the first display info's title is shown, upper-cased.
        title.setText(CommonUtils.getFormattedText(result.getChoiceDisplayInfos().get(0).getTitle().toUpperCase()));
        RadioButton radioButton = (RadioButton) vi.findViewById(R.id.rb_survey_radio_button);
        radioButton.setTag(position);
        radioButton.setChecked(selectedPosition[0] == position);
        // Every bind reports this choice's current state, so the callback gets false for each
        // bound choice until one is clicked.
        updateAnswersMap.onAnswerMapUpdateListener(this.questionId, this.results.get(position).getChoiceId(), position == selectedPosition[0]);

        radioButton.setOnCheckedChangeListener(null);
        radioButton.setOnClickListener(
                v -> {
                    // The tag is the row position set above. Example: clicking row 2 of 4 sets the
                    // index to 2; the loop then checks button 2, unchecks buttons 0, 1 and 3 if
                    // they are in the map, and reports true for choice 2 and false for the other
                    // three.
                    selectedPosition[0] = (Integer) v.getTag();

                    for (int i = 0; i < getCount(); i++) {
                        RadioButton rdb = radioButtonsMap.get(i);
                        if (rdb != null) {
                            rdb.setChecked(i == selectedPosition[0]);
                        }
                        updateAnswersMap.onAnswerMapUpdateListener(questionId, this.results.get(i).getChoiceId(), i == selectedPosition[0]);
                    }
                }
        );
        // Replaces any earlier button stored for this position, so the map points at the most
        // recent row.
        radioButtonsMap.put(position, radioButton);
        return vi;
    }
}
