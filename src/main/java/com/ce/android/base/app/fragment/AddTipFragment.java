/*
 * Lets the user pick a tip as one of five percentages of the order subtotal, or type an amount,
 * and writes the result to the shared OrderManager. The host calls setDialogMode, setData and, if
 * wanted, setTipPercentageOptions before the fragment is created, because onCreate and
 * onCreateView read those fields. onCreateView picks the five options and a default percentage
 * from app config or built-in values, computes the amount and then attaches a text watcher. Option
 * clicks and typed text both update tipPercentage and tipValue, and setUpPercentageView redraws
 * the highlight. In dialog mode the values are committed on Done; embedded, each change is
 * committed at once and reported through onChangeTip.
 */
package com.ce.android.base.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.NumberTextWatcher;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.TipPercentages;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Fragment that shows the add tip options, either as a dialog or embedded in a page.
 */
public class AddTipFragment extends DialogFragment implements View.OnClickListener {

  /**
   * Indexes into the option array for the default pick when no valid configured default exists;
   * with the built-in list they select 10% for pickup and 15% for delivery. They only apply when
   * tipPercentageOption is negative, see setDefaultTipValues.
   */
  private static final int DEFAULT_TIP_INDEX_PICKUP = 1;
  private static final int DEFAULT_TIP_INDEX_DELIVERY = 2;

  public static final String ADD_TIP_FRAGMENT_TAG = "add_tip_fragment_tag";

  public static final String TAG = DialogFragment.class.getName();

  /**
   * Tip amount in currency units with cents, e.g. 6.38. OrderManager stores it as an int scaled by
   * 1000, so reads multiply by 0.001 and writes multiply by 1000 with an int cast that drops any
   * fraction instead of rounding.
   */
  private double tipValue;
  /**
   * Index into tipPercentageOptions, set through setTipPercentageOptions. Its initial 0 makes
   * setDefaultTipValues return the first option; only a negative value lets the order-type default
   * index apply.
   */
  private int tipPercentageOption;
  /**
   * Currently chosen percentage, or 0 after the user types an amount; setUpPercentageView
   * highlights the option whose value equals it.
   */
  private int tipPercentage;
  /**
   * Base for every percentage calculation; supplied by setData.
   */
  private double subTotal;

  private TextView percentageOption1TextView;
  private TextView percentageOption2TextView;
  private TextView percentageOption3TextView;
  private TextView percentageOption4TextView;
  private TextView percentageOption5TextView;

  private ImageButton percentageOption1CheckedIcon;
  private ImageButton percentageOption2CheckedIcon;
  private ImageButton percentageOption3CheckedIcon;
  private ImageButton percentageOption4CheckedIcon;
  private ImageButton percentageOption5CheckedIcon;

  private EditText tipEditText;
  /**
   * Inflated once and kept, so later onCreateView calls return the same view without rerunning any
   * of the setup.
   */
  private View rootView;
  private NumberTextWatcher numberTextWatcher;
  /**
   * Set to true just before code writes text into tipEditText, so the watcher listener keeps the
   * percentage instead of treating the change as typed input; the listener clears it after each
   * change.
   */
  private boolean selected;
  /**
   * Read in onCreate and the lifecycle callbacks, so setDialogMode must be called before the
   * fragment is created.
   */
  private boolean isDialogMode;
  private TipDoneListener listener;
  /**
   * Written only through setAnyPercentageOptionSelected, which setUpPercentageView calls on every
   * redraw.
   */
  private boolean isAnyPercentageOptionSelected;
  private AppConfigResponse appConfig;

  /**
   * Built-in options, used when config has no tip percentages, no list for the order type, or a
   * list whose length is not five.
   */
  private final Integer defaultTipPercentage[] = new Integer[] { 0, 10, 15, 20, 30 };
  /**
   * The five options shown on the buttons; assigned only in getWebConfigDefaultTipValue, which
   * must run before anything reads this array.
   */
  private Integer tipPercentageOptions[];

  /**
   * With dialog display turned off, the fragment places its view in the host container like an
   * ordinary fragment.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!isDialogMode) {
      this.setShowsDialog(false);
    }
  }

  /**
   * Sets the dialog window's animation style once the activity exists; embedded mode has no dialog
   * window, hence the mode guard.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (isDialogMode) {
      final Window window = getDialog().getWindow();
      if (window != null) {
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.windowAnimations = R.style.dialogAnimation;
      }
    }
  }

  /**
   * Stretches the dialog to full width and content height on every resume.
   */
  @Override public void onResume() {
    super.onResume();
    if (isDialogMode) {
      final Window window = getDialog().getWindow();
      if (window != null) {
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
      }
    }
  }

  /**
   * On the first call, chooses the options and the default percentage, fills the amount field,
   * then wires the watcher and the mode-specific controls. setData must have run first, since the
   * amount comes from subTotal and the stored tip.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.add_tip_dialog_layout, container, false);

      // May be null; getWebConfigDefaultTipValue falls back to the built-in list in that case.
      appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

      // Accessability hint.
      final TextView addTipAccessibilityHint = (TextView) rootView.findViewById(R.id.accessibility_text);
      addTipAccessibilityHint.setText(getString(R.string.accessibility_show_alert) + getString(R.string.tip_text));

      final TextView tipDescription = (TextView) rootView.findViewById(R.id.tip_description);
      tipEditText = (EditText) rootView.findViewById(R.id.tip_editText);
      CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tipEditText,
          TextViewUtils.TextViewTypes.EDIT_TEXT);

      percentageOption1TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_1);
      percentageOption2TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_2);
      percentageOption3TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_3);
      percentageOption4TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_4);
      percentageOption5TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_5);
      CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption1TextView,
          TextViewUtils.TextViewTypes.LABELS);
      CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption2TextView,
          TextViewUtils.TextViewTypes.LABELS);
      CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption3TextView,
          TextViewUtils.TextViewTypes.LABELS);
      CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption4TextView,
          TextViewUtils.TextViewTypes.LABELS);
      CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption5TextView,
          TextViewUtils.TextViewTypes.LABELS);

      percentageOption1CheckedIcon = (ImageButton) rootView.findViewById(R.id.tip_percentage_option_1_checked_icon);
      percentageOption2CheckedIcon = (ImageButton) rootView.findViewById(R.id.tip_percentage_option_2_checked_icon);
      percentageOption3CheckedIcon = (ImageButton) rootView.findViewById(R.id.tip_percentage_option_3_checked_icon);
      percentageOption4CheckedIcon = (ImageButton) rootView.findViewById(R.id.tip_percentage_option_4_checked_icon);
      percentageOption5CheckedIcon = (ImageButton) rootView.findViewById(R.id.tip_percentage_option_5_checked_icon);

      // Setting click listeners.
      percentageOption1TextView.setOnClickListener(this);
      percentageOption2TextView.setOnClickListener(this);
      percentageOption3TextView.setOnClickListener(this);
      percentageOption4TextView.setOnClickListener(this);
      percentageOption5TextView.setOnClickListener(this);

      // The config default applies unless the tip was already changed, in which case the stored
      // percentage wins. This call also fills tipPercentageOptions, so it has to come before
      // setUpWebPercentageValues and setUpPercentageView.
      tipPercentage = getWebConfigDefaultTipValue();
      if (OrderManager.getOrderManagerInstance().isChangedTipValues()) {
        tipPercentage = OrderManager.getOrderManagerInstance().getTipPercentage();
      }
      setUpWebPercentageValues();
      // A non-zero percentage recomputes the amount from the subtotal. With 0 and no stored amount
      // the field shows 0.00. With 0 and a stored amount from setData, tipValue is left as it is
      // and is shown further down.
      if (tipPercentage != 0) {
        tipEditText.setText(calculateAndUpdatePercentageTipValue());
        // The watcher is not attached yet, but the flag stays set for the text written after it is
        // attached.
        selected = true;
      } else {
        if (tipValue == 0) {
          tipEditText.setText(calculateAndUpdatePercentageTipValue());
          selected = true;
        }
      }
      setUpPercentageView();

      // The watcher formats the field with the given pattern and calls back on each change. Typed
      // input sets the percentage to 0 and takes the amount from the raw value, rounded and scaled
      // by 0.001, the same scale OrderManager uses. With the built-in options {0, 10, 15, 20, 30},
      // a typed amount therefore highlights the 0% option.
      numberTextWatcher = new NumberTextWatcher(tipEditText, "$,##0.00", new NumberTextWatcher.NumberTextWatcherListener() {
        @Override public void onTextChanged(String numberText) {
          // selected flag is true when any of the percentage options are selected.
          if (!selected) {
            tipPercentage = 0;
            tipValue = Math.round(numberTextWatcher.getRawValue()) * 0.001;
          }
          // Reset so the next change counts as typing unless code sets the flag again.
          selected = false;
          setUpPercentageView();

          // Commit the tip value right away when not shown as a dialog.
          if (!isDialogMode && listener != null) {
            OrderManager.getOrderManagerInstance().setTipAmount((int) (tipValue * 1000));
            OrderManager.getOrderManagerInstance().setTipPercentage(tipPercentage);
            listener.onChangeTip();
          }
        }
      });
      // The watcher is attached only after the initial text is set. The text is then written again
      // so it goes through the watcher. In the stored-amount case the flag is still false, so if
      // the watcher reports this text, the listener reads tipValue back from the field.
      tipEditText.addTextChangedListener(numberTextWatcher);
      String modifiedTipValue =
          (tipValue != 0 ? "" + new DecimalFormat("#0.00").format(tipValue) : "0.00");
      tipEditText.setText(modifiedTipValue);

      // Both controls exist in every mode; the embedded branch hides them.
      final View addTipTitleCloseButton = rootView.findViewById(R.id.close_button);
      final Button doneButton = (Button) rootView.findViewById(R.id.done_button);
      // Window features must be requested before the dialog's content is set, which is why the
      // title is removed here rather than in onActivityCreated.
      if (isDialogMode) {
        final Window window = getDialog().getWindow();
        if (window != null) {
          window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tipDescription, TextViewUtils.TextViewTypes.LABELS);
        // Close reports a cancel and dismisses without writing to OrderManager, so the stored tip
        // stays as it was.
        addTipTitleCloseButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            if (listener != null) {
              listener.onCancelTip();
            }
            dismiss();
          }
        });
        // Done commits the amount and the percentage only when a listener was supplied; the dialog
        // is dismissed either way.
        doneButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (listener != null) {
              OrderManager.getOrderManagerInstance().setTipAmount((int) (tipValue * 1000));
              OrderManager.getOrderManagerInstance().setTipPercentage(tipPercentage);
              listener.onDoneTip();
              CommonUtils.hideSoftKeyboard(getActivity());
            }
            dismiss();
          }
        });
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
      } else {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTipDescriptionTitleHidden()) {
          tipDescription.setVisibility(View.GONE);
        } else {
          tipDescription.setVisibility(View.VISIBLE);
          tipDescription.setText(R.string.tip_text_expand);
          tipDescription.setTextSize(17);
          CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tipDescription, TextViewUtils.TextViewTypes.LABELS);
        }
        final TextView tipTextView = (TextView) rootView.findViewById(R.id.tip_amount);
        tipTextView.setVisibility(View.VISIBLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tipTextView, TextViewUtils.TextViewTypes.LABELS);
        addTipTitleCloseButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
      }
    }
    return rootView;
  }

  /**
   * Labels each button with its percentage, so 15 becomes "15%". Relies on tipPercentageOptions
   * holding five entries, which getWebConfigDefaultTipValue guarantees.
   */
  private void setUpWebPercentageValues() {
    percentageOption1TextView.setText(tipPercentageOptions[0] + "%");
    percentageOption2TextView.setText(tipPercentageOptions[1] + "%");
    percentageOption3TextView.setText(tipPercentageOptions[2] + "%");
    percentageOption4TextView.setText(tipPercentageOptions[3] + "%");
    percentageOption5TextView.setText(tipPercentageOptions[4] + "%");
  }

  /**
   * Picks the five options and returns the default percentage. Delivery orders read the delivery
   * config and every other order type reads the pickup config. A configured list is used only when
   * it has exactly five values, and a configured default only when it is one of them; otherwise
   * setDefaultTipValues chooses. Example: pickup values {5, 10, 15, 20, 25} with default 18 keep
   * the list, but with tipPercentageOption at 0 the result falls back to 5.
   */
  private int getWebConfigDefaultTipValue() {
    // No config, or a config without a tip section: built-in list, default chosen by order type.
    if ((appConfig == null) || ((appConfig != null) && (appConfig.getTipPercentages() == null))) {
      tipPercentageOptions = defaultTipPercentage;
      if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
        return setDefaultTipValues(DEFAULT_TIP_INDEX_DELIVERY);
      }
      return setDefaultTipValues(DEFAULT_TIP_INDEX_PICKUP);
    }
    if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
      if (appConfig.getTipPercentages().getDelivery() != null) {
        final TipPercentages.delivery deliveryValues = appConfig.getTipPercentages().getDelivery();
        final Integer[] deliveryTipPercentageOptions = deliveryValues.getValues();
        // Any other length is ignored in favour of the built-in list, so the five buttons always
        // have a value.
        if (deliveryTipPercentageOptions.length == 5) {
          tipPercentageOptions = deliveryTipPercentageOptions;
          if (deliveryValues.getDefaultTip() != null) {
            int tip = deliveryValues.getDefaultTip();
            // Checks if the value is available in the list of values.
            if (isHavingDefaultValue(tip)) {
              return tip;
            }
            return setDefaultTipValues(DEFAULT_TIP_INDEX_DELIVERY);
          } else {
            return setDefaultTipValues(DEFAULT_TIP_INDEX_DELIVERY);
          }
        } else {
          tipPercentageOptions = defaultTipPercentage;
          return setDefaultTipValues(DEFAULT_TIP_INDEX_DELIVERY);
        }
      } else {
        tipPercentageOptions = defaultTipPercentage;
        return setDefaultTipValues(DEFAULT_TIP_INDEX_DELIVERY);
      }
    } else {
      if (appConfig.getTipPercentages().getPickup() != null) {
        final TipPercentages.pickup deliveryValues = appConfig.getTipPercentages().getPickup();
        final Integer[] pickupTipPecentageOptions = deliveryValues.getValues();
        if (pickupTipPecentageOptions.length == 5) {
          tipPercentageOptions = pickupTipPecentageOptions;
          if (deliveryValues.getDefaultTip() != null) {
            int tip = deliveryValues.getDefaultTip();
            // Checks if the value is available in the list of values.
            if (isHavingDefaultValue(tip)) {
              return tip;
            }
            return setDefaultTipValues(DEFAULT_TIP_INDEX_PICKUP);
          } else {
            return setDefaultTipValues(DEFAULT_TIP_INDEX_PICKUP);
          }
        } else {
          tipPercentageOptions = defaultTipPercentage;
          return setDefaultTipValues(DEFAULT_TIP_INDEX_PICKUP);
        }
      } else {
        tipPercentageOptions = defaultTipPercentage;
        return setDefaultTipValues(DEFAULT_TIP_INDEX_PICKUP);
      }
    }
  }

  /**
   * The int is boxed to Integer, so contains compares by value against the Integer array.
   */
  private boolean isHavingDefaultValue(int tip) {
    return Arrays.asList(tipPercentageOptions).contains(tip);
  }

  /**
   * Returns the option at tipPercentageOption when it is 0 or more, otherwise the option at
   * defaultIndex. tipPercentageOption must be below five or the array access throws.
   */
  private int setDefaultTipValues(int defaultIndex) {
    if (tipPercentageOption >= 0) {
      return tipPercentageOptions[tipPercentageOption];
    } else {
      return tipPercentageOptions[defaultIndex];
    }
  }

  /**
   * Highlights the first option whose value equals tipPercentage with bold text, the selected
   * colour, a rounded background and a check icon, and resets the other four. If none match, all
   * five are reset and the any-selected flag is cleared. Each Integer is unboxed, so the
   * comparison is by value. The fragment must be attached because resources are read.
   */
  private void setUpPercentageView() {
    if (tipPercentage == tipPercentageOptions[0]) {
      setAnyPercentageOptionSelected(true);
      percentageOption1TextView.setTypeface(null, Typeface.BOLD);
      percentageOption2TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption3TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption4TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption5TextView.setTypeface(null, Typeface.NORMAL);

      percentageOption1TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
      percentageOption2TextView
          .setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption3TextView
          .setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption4TextView
          .setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption5TextView
          .setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));

      percentageOption1TextView
          .setBackgroundResource(R.drawable.selected_tip_rounded_corner_view);
      percentageOption2TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption3TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption4TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption5TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));

      percentageOption1CheckedIcon.setVisibility(View.VISIBLE);
      percentageOption2CheckedIcon.setVisibility(View.GONE);
      percentageOption3CheckedIcon.setVisibility(View.GONE);
      percentageOption4CheckedIcon.setVisibility(View.GONE);
      percentageOption5CheckedIcon.setVisibility(View.GONE);
    } else if (tipPercentage == tipPercentageOptions[1]) {
      setAnyPercentageOptionSelected(true);
      percentageOption1TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption2TextView.setTypeface(null, Typeface.BOLD);
      percentageOption3TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption4TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption5TextView.setTypeface(null, Typeface.NORMAL);

      percentageOption1TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption2TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
      percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));

      percentageOption1TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption2TextView.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view);
      percentageOption3TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption4TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption5TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));

      percentageOption1CheckedIcon.setVisibility(View.GONE);
      percentageOption2CheckedIcon.setVisibility(View.VISIBLE);
      percentageOption3CheckedIcon.setVisibility(View.GONE);
      percentageOption4CheckedIcon.setVisibility(View.GONE);
      percentageOption5CheckedIcon.setVisibility(View.GONE);
    } else if (tipPercentage == tipPercentageOptions[2]) {
      setAnyPercentageOptionSelected(true);
      percentageOption1TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption2TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption3TextView.setTypeface(null, Typeface.BOLD);
      percentageOption4TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption5TextView.setTypeface(null, Typeface.NORMAL);

      percentageOption1TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption2TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption3TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
      percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));

      percentageOption1TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption2TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption3TextView.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view);
      percentageOption4TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption5TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));

      percentageOption1CheckedIcon.setVisibility(View.GONE);
      percentageOption2CheckedIcon.setVisibility(View.GONE);
      percentageOption3CheckedIcon.setVisibility(View.VISIBLE);
      percentageOption4CheckedIcon.setVisibility(View.GONE);
      percentageOption5CheckedIcon.setVisibility(View.GONE);
    } else if (tipPercentage == tipPercentageOptions[3]) {
      setAnyPercentageOptionSelected(true);
      percentageOption1TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption2TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption3TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption4TextView.setTypeface(null, Typeface.BOLD);
      percentageOption5TextView.setTypeface(null, Typeface.NORMAL);

      percentageOption1TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption2TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption3TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption4TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
      percentageOption5TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));

      percentageOption1TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption2TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption3TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption4TextView.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view);
      percentageOption5TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));

      percentageOption1CheckedIcon.setVisibility(View.GONE);
      percentageOption2CheckedIcon.setVisibility(View.GONE);
      percentageOption3CheckedIcon.setVisibility(View.GONE);
      percentageOption4CheckedIcon.setVisibility(View.VISIBLE);
      percentageOption5CheckedIcon.setVisibility(View.GONE);
    } else if (tipPercentage == tipPercentageOptions[4]) {
      setAnyPercentageOptionSelected(true);
      percentageOption1TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption2TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption3TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption4TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption5TextView.setTypeface(null, Typeface.BOLD);

      percentageOption1TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption2TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption3TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption4TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption5TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));

      percentageOption1TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption2TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption3TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption4TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption5TextView.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view);

      percentageOption1CheckedIcon.setVisibility(View.GONE);
      percentageOption2CheckedIcon.setVisibility(View.GONE);
      percentageOption3CheckedIcon.setVisibility(View.GONE);
      percentageOption4CheckedIcon.setVisibility(View.GONE);
      percentageOption5CheckedIcon.setVisibility(View.VISIBLE);
    } else {
      setAnyPercentageOptionSelected(false);
      percentageOption1TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption2TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption3TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption4TextView.setTypeface(null, Typeface.NORMAL);
      percentageOption5TextView.setTypeface(null, Typeface.NORMAL);

      percentageOption1TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption2TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption3TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption4TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));
      percentageOption5TextView.setTextColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_text_color));

      percentageOption1TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption2TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption3TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption4TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));
      percentageOption5TextView.setBackgroundColor(getResources()
          .getColor(R.color.not_selected_tip_percentage_color));

      percentageOption1CheckedIcon.setVisibility(View.GONE);
      percentageOption2CheckedIcon.setVisibility(View.GONE);
      percentageOption3CheckedIcon.setVisibility(View.GONE);
      percentageOption4CheckedIcon.setVisibility(View.GONE);
      percentageOption5CheckedIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Loads the stored tip, turning the scaled int back into an amount (2500 becomes 2.5), and the
   * stored percentage, and keeps the subtotal and the listener. Must run before onCreateView,
   * which replaces this percentage with the config default unless the changed-tip flag is set.
   */
  public void setData(double subTotal, TipDoneListener listener) {
    tipValue = OrderManager.getOrderManagerInstance().getTipAmount() * 0.001;
    tipPercentage = OrderManager.getOrderManagerInstance().getTipPercentage();
    this.subTotal = subTotal;
    this.listener = listener;
  }

  /**
   * Sets the index used by setDefaultTipValues. A negative value selects the order-type default
   * index; five or more runs past the option array.
   */
  public void setTipPercentageOptions(int index) {
    tipPercentageOption = index;
  }

  /**
   * Maps each option view to its percentage. The announcement argument calls
   * calculateAndUpdatePercentageTipValue, so tipValue is already recomputed when the commit below
   * runs; without that call the old amount would be committed.
   */
  @Override public void onClick(View view) {
    if (view.getId() == R.id.tip_percentage_option_1) {
      tipPercentage = tipPercentageOptions[0];
      view.announceForAccessibility(getString(R.string.accessability_tip_percentage, Integer.toString(tipPercentage),
          calculateAndUpdatePercentageTipValue()));
    } else if (view.getId() == R.id.tip_percentage_option_2) {
      tipPercentage = tipPercentageOptions[1];
      view.announceForAccessibility(getString(R.string.accessability_tip_percentage, Integer.toString(tipPercentage),
          calculateAndUpdatePercentageTipValue()));
    } else if (view.getId() == R.id.tip_percentage_option_3) {
      tipPercentage = tipPercentageOptions[2];
      view.announceForAccessibility(getString(R.string.accessability_tip_percentage, Integer.toString(tipPercentage),
          calculateAndUpdatePercentageTipValue()));
    } else if (view.getId() == R.id.tip_percentage_option_4) {
      tipPercentage = tipPercentageOptions[3];
      view.announceForAccessibility(getString(R.string.accessability_tip_percentage, Integer.toString(tipPercentage),
          calculateAndUpdatePercentageTipValue()));
    } else if (view.getId() == R.id.tip_percentage_option_5) {
      tipPercentage = tipPercentageOptions[4];
      view.announceForAccessibility(getString(R.string.accessability_tip_percentage, Integer.toString(tipPercentage),
          calculateAndUpdatePercentageTipValue()));
    } else { // Any other view resets the percentage to zero.
      tipPercentage = 0;
    }
    // Commit the tip value right away when not shown as a dialog.
    if (!isDialogMode && listener != null) {
      OrderManager.getOrderManagerInstance().setTipAmount((int) (tipValue * 1000));
      OrderManager.getOrderManagerInstance().setTipPercentage(tipPercentage);
      OrderManager.getOrderManagerInstance().setChangedTipValues(true);
      listener.onChangeTip();
    }
    // Marks the text write below as coming from a pick, so the watcher listener keeps
    // tipPercentage. In embedded mode that listener may commit and notify once more.
    selected = true;
    tipEditText.setText(calculateAndUpdatePercentageTipValue());
  }

  /**
   * Computes subtotal times percentage over 100, rounded to cents half-even, stores it in tipValue
   * and returns it as text. Example: 42.50 at 15% gives 637.5 / 100 = 6.375, which rounds to 6.38;
   * 12.50 at 10% gives 1.25. DecimalFormat uses the default locale's symbols.
   */
  private String calculateAndUpdatePercentageTipValue() {
    tipValue = new BigDecimal(subTotal * tipPercentage).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_EVEN)
        .doubleValue();
    return (tipValue != 0 ? "" + new DecimalFormat("#0.00").format(tipValue) : "0.00");
  }

  /**
   * Callbacks to the host: onDoneTip after Done commits, onChangeTip after each embedded commit,
   * onCancelTip when the dialog is closed.
   */
  public interface TipDoneListener {
    void onDoneTip();

    void onChangeTip();

    void onCancelTip();
  }

  /**
   * Must be called before the fragment is created, because onCreate decides from it whether to
   * show a dialog.
   */
  public void setDialogMode(boolean isDialogMode) {
    this.isDialogMode = isDialogMode;
  }

  /**
   * Reflects the last setUpPercentageView call: true while one of the five options matches
   * tipPercentage.
   */
  public boolean getIsAnyPercentageOptionSelected() {
    return isAnyPercentageOptionSelected;
  }

  public void setAnyPercentageOptionSelected(boolean isAnyPercentageOptionSelected) {
    this.isAnyPercentageOptionSelected = isAnyPercentageOptionSelected;
  }
}
