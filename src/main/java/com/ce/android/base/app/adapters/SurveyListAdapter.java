/*
 * Renders a list of survey questions, choosing a layout for each question from its type string
 * (single choice or boolean, multiple choice, rating, open-ended) and collecting the user's
 * responses into one answer map keyed by question id. The constructor seeds that map from choices
 * flagged as default. Each getView call then builds a fresh row, restores its widget state from
 * the map and wires listeners that write back through the update helpers. Choice rows come from
 * SingleChoiceListAdapter or MultiChoiceListAdapter, which receive the same map and report changes
 * through the UpdateAnswersMap callback. Callers read the finished answers with getAnswerHashMap
 * and check required questions with isValidateAnswersList.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.Choice;
import com.ce.sdk.domain.survey.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The Survey List adapter to show the data information in the survey
 */
public class SurveyListAdapter extends BaseAdapter {
    /**
     * Type names are matched case-insensitively against Question.getType(). A type that matches
     * none of them gets an empty single-choice layout and is skipped by default seeding.
     */
    private static final String SINGLE_CHOICE = "SINGLE_CHOICE";
    private static final String MULTIPLE_CHOICE = "MULTIPLE_CHOICE";
    private static final String OPEN_ENDED = "OPEN_ENDED";
    private static final String RATING = "RATING";
    private static final String BOOLEAN = "BOOLEAN";
    private LayoutInflater inflater;
    private List<Question> results;
    /**
     * Shared answer state for every row, keyed by question id. It outlives the row views, which is
     * how a rebuilt row shows earlier input. It is also the same map object handed to the choice
     * adapters and returned by getAnswerHashMap.
     */
    private HashMap<String, Answer> answerHashMap = new HashMap<>();
    private ProgressDialog progressBar;
    private Activity activity;
    /**
     * Set whenever any comment field gains or loses focus and never cleared, so once a comment box
     * has been touched, later rating changes try to hide the keyboard.
     */
    private View lastFocusEditText;

    /**
     * Instantiates a new Survey list adapter.
     *
     * @param activity the activity
     * @param results  the SurveyQuestionsList
     */
    public SurveyListAdapter(Activity activity, List<Question> results) {
        this.activity = activity;
        this.results = results;
        // Seeding runs here, before any row is drawn, so default choices are already in the map
        // when getView restores widget state.
        setDefaultValues(this.results);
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
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is looked up on the first row and reused for later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        // convertView is not reused; every call inflates a new row and rebuilds all widget state
        // from results and answerHashMap.
        View view;
        if (results.get(position).getType().equalsIgnoreCase(SINGLE_CHOICE)
                || results.get(position).getType().equalsIgnoreCase(BOOLEAN)) {
            view = inflater.inflate(R.layout.survey_single_choice_list_item,
                    null);
            TextView txtQuestion = (TextView) view
                    .findViewById(R.id.tv_single_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), txtQuestion, TextViewUtils.TextViewTypes.LABELS);
            // The choice rows are added into this container. Boolean questions share the
            // single-choice layout and adapter.
            final LinearLayout orderItemsContainer = (LinearLayout) view.findViewById(R.id.ll_radio_group_container);

            /*
             * displaying single choice questions
             */
            generateOrderItemsView(
                    new SingleChoiceListAdapter(activity, results.get(position).getChoices(), answerHashMap, results.get(position).getQuestionId(), new UpdateAnswersMap() {
                        @Override
                        public void onAnswerMapUpdateListener(String questionId, String choiceId, boolean isChecked) {
                            // Only the newly checked choice is recorded. It replaces the whole
                            // answer for the question, so no removal is needed when another choice
                            // is unchecked.
                            if (isChecked) updateAnswersMapForSingleChoice(questionId, choiceId);
                        }
                    }), orderItemsContainer);
            // Mandatory titles are rendered as HTML with a red asterisk appended; only the first
            // display info's title is used.
            if (results.get(position).isMandatory()) {
                txtQuestion.setText(Html.fromHtml(results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>"));
            } else {
                txtQuestion.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }
        } else if (results.get(position).getType()
                .equalsIgnoreCase(MULTIPLE_CHOICE)) {
            view = inflater.inflate(R.layout.survey_multi_choice_list_item,
                    null);
            TextView txtQuestion = (TextView) view
                    .findViewById(R.id.tv_multi_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), txtQuestion, TextViewUtils.TextViewTypes.LABELS);
            final LinearLayout orderItemsContainer = (LinearLayout) view
                    .findViewById(R.id.ll_check_box_container);

            /*
             * displaying multiple choice questions
             */
            generateOrderItemsView(
                    new MultiChoiceListAdapter(activity, results.get(position).getChoices(), answerHashMap,
                            results.get(position).getQuestionId(),
                            new UpdateAnswersMap() {
                                @Override
                                public void onAnswerMapUpdateListener(String questionId, String choiceId, boolean isChecked) {
                                    // Both checks and unchecks are forwarded, so the stored list
                                    // of choice ids grows and shrinks with the check boxes.
                                    updateAnswersMapForMultipleChoice(questionId, choiceId, isChecked);
                                }
                            }),
                    orderItemsContainer);
            if (results.get(position).isMandatory()) {
                txtQuestion.setText(Html.fromHtml(results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>"));
            } else {
                txtQuestion.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }
        } else if (results.get(position).getType().equalsIgnoreCase(RATING)) {
            view = inflater.inflate(R.layout.survey_list_item_for_rating_bar,
                    null);
            TextView txtQuestion = (TextView) view
                    .findViewById(R.id.tv_rating_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), txtQuestion, TextViewUtils.TextViewTypes.LABELS);
            RatingBar ratingBar = (RatingBar) view
                    .findViewById(R.id.rb_survey_rating_bar);
            final String questionId = results.get(position).getQuestionId();
            final List<Choice> choices = results.get(position).getChoices();

            // One star per choice with whole-star steps, so star N maps to choice index N-1. For
            // example, four choices give four stars, and a rating of 3 selects choices.get(2).
            ratingBar.setNumStars(choices.size());
            ratingBar.setStepSize(1.0f);
            // A stored answer takes precedence over defaults. Its first choice id is turned back
            // into a star count; an id not found in choices gives getIndex -1, hence a rating of
            // 0.
            if (answerHashMap.containsKey(questionId)) {
                String choiceId = answerHashMap.get(questionId).getChoiceIds().get(0);
                ratingBar.setRating(getIndex(choiceId, choices) + 1);
            } else {
                // With no stored answer, the star count comes from the default-flagged choice. If
                // several choices are flagged, the last one wins because each overwrites the
                // rating.
                for (Choice c : choices) {
                    if (c.getIsDefault()) {
                        int index = choices.indexOf(c);
                        ratingBar.setRating(index + 1);
                    }
                }
            }
            ratingBar
                    .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                        @Override
                        public void onRatingChanged(RatingBar ratingBar,
                                                    float rating, boolean fromUser) {
                            if (lastFocusEditText != null) {
                                hideSoftKeyboard(activity);
                            }
                            // Rating questions with no choices record nothing.
                            if (choices.size() > 0) {
                                if (rating > 0) {
                                    // Math.round turns the float rating into a list index; for
                                    // example, 2.0 stars gives round(1.0) = 1.
                                    updateAnswersMapForSingleChoice(
                                            questionId,
                                            choices.get(Math
                                                    .round(rating - 1)).getChoiceId());
                                } else {
                                    // Clearing the stars stores an empty choice id instead of
                                    // removing the entry, and isValidateAnswersList treats that
                                    // empty id as unanswered.
                                    updateAnswersMapForSingleChoice(
                                            questionId, "");
                                }
                            }
                        }
                    });

            if (results.get(position).isMandatory()) {
                txtQuestion.setText(Html.fromHtml(results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>"));
            } else {
                txtQuestion.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }
        } else if (results.get(position).getType().equalsIgnoreCase(OPEN_ENDED)) {
            view = inflater
                    .inflate(R.layout.survey_list_item_for_comment, null);
            TextView txtQuestion = (TextView) view
                    .findViewById(R.id.tv_comment_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), txtQuestion, TextViewUtils.TextViewTypes.LABELS);
            final EditText editTextComment = (EditText) view
                    .findViewById(R.id.et_survey_comment);

            CommonUtils.setTextViewStyle(activity.getApplicationContext(), editTextComment, TextViewUtils.TextViewTypes.LABELS);
            if (results.get(position).isMandatory()) {
                String title = results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>";
                txtQuestion.setText(Html.fromHtml(title));
                // The hint repeats the question title, including the asterisk for mandatory
                // questions.
                editTextComment.setHint(Html.fromHtml(title));
            } else {
                txtQuestion.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
                editTextComment.setHint(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }
            final String questionId = results.get(position).getQuestionId();

            // Earlier text is restored before the TextWatcher is attached below, so restoring it
            // does not trigger an extra map update.
            if (answerHashMap.containsKey(questionId) && answerHashMap.get(questionId).getTextAnswer() != null) {
                editTextComment.setText(answerHashMap.get(questionId).getTextAnswer());
            }
            editTextComment
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View view, boolean b) {
                            lastFocusEditText = view;
                        }
                    });
            // Every edit replaces the question's answer with a new text-only Answer holding the
            // full current text.
            editTextComment.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    updateAnswersMapForOpenEnd(questionId, s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
        } else {
            // Unknown types get the single-choice layout, with its question text and choices left
            // as the layout defines them.
            view = inflater.inflate(R.layout.survey_single_choice_list_item,
                    null);
        }

        return view;
    }

    /**
     * Sets list view height based on children.
     *
     * @param listView the list view to show the content
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // With no adapter there is nothing to measure, so the height is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // Calculating child views measured width and height
        int childWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        // childView is passed back into getView as convertView, so an adapter that recycles views
        // can reuse one view to measure every row.
        View childView = null;
        int totalHeight = 0;

        for (int nextChildIndex = 0; nextChildIndex < listAdapter.getCount(); nextChildIndex++) {
            childView = listAdapter.getView(nextChildIndex, childView, listView);
            if (nextChildIndex == 0) {
                // Layout params are set only on the first child, which is the view the loop may go
                // on reusing.
                childView.setLayoutParams(new ViewGroup.LayoutParams(childWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Width is forced to the list's current width and height is unconstrained, so
            // getMeasuredHeight reports each row's full wrapped height.
            childView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);

            totalHeight += childView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Adds one divider between each pair of rows; for example, three rows of 100 px with a 2
        // px divider give 300 + 2 * 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Replaces any earlier answer for the question with a new one holding just this choice id.
     * Single choice, boolean and rating questions all use it, and an empty id is how a cleared
     * rating is stored.
     */
    private void updateAnswersMapForSingleChoice(String questionId,
                                                 String choiceId) {
        Answer answer = new Answer();
        List<String> list = new ArrayList<>();
        list.add(choiceId);
        answer.setChoiceIds(list);
        answer.setQuestionId(questionId);
        answerHashMap.put(questionId, answer);
    }

    /**
     * Edits the stored choice list in place. A check appends to the list, or creates the answer on
     * first use. An uncheck removes the id by value and leaves the answer in the map even when its
     * list becomes empty.
     */
    private void updateAnswersMapForMultipleChoice(String questionId,
                                                   String choiceId, boolean isChecked) {
        Answer answer;
        if (isChecked) {
            if (answerHashMap.containsKey(questionId)) {
                answerHashMap.get(questionId).getChoiceIds().add(choiceId);
            } else {
                answer = new Answer();
                List<String> list = new ArrayList<>();
                list.add(choiceId);
                answer.setChoiceIds(list);
                answer.setQuestionId(questionId);
                answerHashMap.put(questionId, answer);
            }
        } else {
            if (answerHashMap.containsKey(questionId)) {
                answerHashMap.get(questionId).getChoiceIds().remove(choiceId);
            }
        }
    }

    /**
     * Overwrites the question's answer with one that carries only text; no choice ids are set
     * here.
     */
    private void updateAnswersMapForOpenEnd(String questionId,
                                            String textResponse) {
        Answer answer = new Answer();
        answer.setQuestionId(questionId);
        answer.setTextAnswer(textResponse);
        answerHashMap.put(questionId, answer);
    }

    /**
     * Returns the zero-based position of the choice whose id matches case-insensitively. It
     * returns -1 for a null or empty id, a null list or no match. getView adds 1 to turn the
     * result into a star count.
     */
    private int getIndex(String choiceId, List<Choice> choices) {
        if (choiceId == null || choices == null || choiceId.equalsIgnoreCase("")) {
            return -1;
        }
        int position = 0;
        for (Choice choice : choices) {
            if (choice.getChoiceId().equalsIgnoreCase(choiceId)) {
                return position;
            }
            position++;
        }
        return -1;
    }

    /**
     * Sets default values according to the question list
     *
     * @param results the question list
     */
    public void setDefaultValues(List<Question> results) {
        // Each question type reuses the same update helpers the listeners call, so seeded answers
        // have the same shape as ones the user picked.
        for (Question result : results) {
            if (result.getType().equalsIgnoreCase(SINGLE_CHOICE) || result.getType().equalsIgnoreCase(BOOLEAN)) {
                for (Choice choice : result.getChoices()) {
                    // If several single-choice defaults are flagged, only the last one stays,
                    // since each call replaces the answer.
                    if (choice.getIsDefault()) {
                        updateAnswersMapForSingleChoice(result.getQuestionId(), choice.getChoiceId());
                    }
                }
            } else if (result.getType().equalsIgnoreCase(MULTIPLE_CHOICE)) {
                for (Choice choice : result.getChoices()) {
                    if (choice.getIsDefault()) {
                        updateAnswersMapForMultipleChoice(result.getQuestionId(), choice.getChoiceId(), true);
                    }
                }
            } else if (result.getType().equalsIgnoreCase(RATING)) {
                for (Choice choice : result.getChoices()) {
                    if (choice.getIsDefault()) {
                        // The default choice's position is looked up and the choice at that
                        // position supplies the stored id.
                        int index = result.getChoices().indexOf(choice);
                        updateAnswersMapForSingleChoice(result.getQuestionId(), result.getChoices().get(Math.round(index)).getChoiceId());
                    }
                }
            }
        }
    }

    /**
     * Hide soft keyboard from the activity
     *
     * @param activity the activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        // The keyboard is hidden only when the activity has a focused view with a window token,
        // because hideSoftInputFromWindow needs that token.
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity != null && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity
                        .getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Gets answer hash map.
     *
     * @return the answer hash map
     */
    public HashMap<String, Answer> getAnswerHashMap() {
        return answerHashMap;
    }

    /**
     * Checks whether every mandatory question has an answer
     *
     * @return a boolean describing whether the answer list is valid or not
     */
    public boolean isValidateAnswersList() {
        // Questions are checked in list order, and the loop stops at the first mandatory question
        // that fails.
        boolean isValidateChoice = true;
        for (Question result : results) {
            if (result.isMandatory()) {
                if (answerHashMap.containsKey(result.getQuestionId())) {
                    Answer answer = answerHashMap.get(result.getQuestionId());
                    // A mandatory question fails when it has no answer entry, or when it has no
                    // choice list and its text is missing or blank after trimming. It also fails
                    // when its choice list is empty or its first choice id is blank, which covers
                    // a cleared rating.
                    if (answer.getChoiceIds() == null && answer.getTextAnswer() == null) {
                        isValidateChoice = false;
                        break;
                    } else if (answer.getChoiceIds() == null && answer.getTextAnswer() != null && answer.getTextAnswer().trim().equalsIgnoreCase("")) {
                        isValidateChoice = false;
                        break;
                    } else if (answer.getChoiceIds() != null && answer.getChoiceIds().size() == 0) {
                        isValidateChoice = false;
                        break;
                    } else if (answer.getChoiceIds() != null && answer.getChoiceIds().get(0).trim().equalsIgnoreCase("")) {
                        isValidateChoice = false;
                        break;
                    }
                } else {
                    isValidateChoice = false;
                    break;
                }
            }
        }
        return isValidateChoice;
    }

    /**
     * Reverse the list of rating
     */
    public void reverseRatingList() {

        if (results != null) {
            for (Question question : results) {

                if (question.getType().equalsIgnoreCase(RATING)) {
                    // The choice list is reversed in place on the Question objects themselves, so
                    // star N then maps to the choice counted from the other end. Stored answers
                    // keep their choice ids, and getIndex turns them back into stars on the next
                    // getView.
                    Collections.reverse(question.getChoices());
                }
            }
        }
    }

    /**
     * A callback handler used to update the hash mapping of answers
     */
    public interface UpdateAnswersMap {

        /**
         * Callback for to update the answer
         */
        void onAnswerMapUpdateListener(String questionId, String choiceId, boolean isChecked);
    }

    /**
     * Renders the views of the given adapter into the parent layout.
     *
     * @param adapter         the order item adapter
     * @param parent          the parent view
     */
    private void generateOrderItemsView(ListAdapter adapter, LinearLayout parent) {
        // Old child views are removed first. Then every row the adapter offers is built with no
        // convertView and added to the LinearLayout, so all choices are laid out at once.
        if (adapter != null) {
            int count = adapter.getCount();
            parent.removeAllViewsInLayout();
            for (int i = 0; i < count; i++) {
                parent.addView(adapter.getView(i, null, parent));
            }
        }
    }
}
