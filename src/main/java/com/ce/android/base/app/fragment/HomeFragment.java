/*
 * Runs a home screen slideshow that cross-fades four background photos and slides four banner
 * images in and out, switching every 4 seconds. Two stacked ImageViews take turns. The timer
 * runnable loads the next photo into whichever slide is not lastSlide, and 1.5 s later
 * transparencyTimer blanks the slide that was left behind. onViewCreated starts the loop and
 * onDestroyView stops it. onCreateView also sets up an English-only help icon, which opens a help
 * dialog, and an optional link that asks the host to load the location screen.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.Vector;

public class HomeFragment extends BaseFragment {

    /**
     * Each list gets four drawables in onCreate, and that insertion order is the rotation order.
     * Entries are picked by index modulo size, so the rotation wraps back to the first entry.
     */
    Vector<Integer> imageIds;
    Vector<Integer> bannerIds;
    /**
     * slideOne and slideTwo are used alternately. lastSlide points to whichever one most recently
     * got a new image, and both runnables branch on it.
     */
    ImageView slideOne, slideTwo, bannerTextOne, bannertextTwo, lastSlide;
    /**
     * Both counters start at zero and go up together on every timer tick, including ticks where
     * nothing was drawn because the activity was gone.
     */
    int count = 0;
    int bannerCount = 0;

    /**
     * A Handler made with the no-argument constructor posts to the looper of the thread that
     * creates the fragment. onDestroyView removes each runnable from its handler.
     */
    private Handler transparencyHandler = new Handler();
    private Handler timerHandler = new Handler();

    public HomeFragment() {

    }

    /**
     * Clears the slide that is no longer lastSlide, making it transparent with no image. Example:
     * a tick that set lastSlide to slideTwo is followed by this clearing slideOne.
     */
    private Runnable transparencyTimer = new Runnable() {
        public void run() {


            if (lastSlide == slideOne) {
                slideTwo.setBackgroundColor(getResources().getColor(R.color.transparent));
                slideTwo.setImageResource(0);
            } else {
                slideOne.setBackgroundColor(getResources().getColor(R.color.transparent));
                slideOne.setImageResource(0);
            }
        }
    };

    /**
     * Each tick fills the idle slide, animates it, makes it lastSlide, and shows the next banner
     * on the opposite banner view while hiding the other. It then schedules the cleanup and posts
     * itself again, so it repeats every 4 s until it is removed.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {

            if (lastSlide == slideOne) {

                if (getActivity() != null) {

                    slideTwo.setImageResource(0);
                    // Index example: with four images and count 3, (3 + 1) % 4 = 0, so the first
                    // photo comes back. Setting resource 0 first drops the previous drawable.
                    slideTwo.setImageResource(imageIds.get((count + 1) % imageIds.size()));
                    slideTwo.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_fade_out));

                    lastSlide = slideTwo;

                    bannerTextOne.setImageResource(bannerIds.get((bannerCount + 1) % imageIds.size()));
                    bannertextTwo.setVisibility(View.INVISIBLE);
                    bannerTextOne.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_slide_left));
                    bannerTextOne.setVisibility(View.VISIBLE);
                }

            } else {

                if (getActivity() != null) {

                    slideOne.setImageResource(0);
                    slideOne.setImageResource(imageIds.get((count + 1) % imageIds.size()));
                    slideOne.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_fade_in));
                    lastSlide = slideOne;

                    bannertextTwo.setImageResource(bannerIds.get((bannerCount + 1) % imageIds.size()));
                    bannerTextOne.setVisibility(View.INVISIBLE);
                    bannertextTwo.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_slide_right));
                    bannertextTwo.setVisibility(View.VISIBLE);
                }
            }
            // The counters advance and both runnables are rescheduled even when getActivity() was
            // null in this tick.
            count++;
            bannerCount++;
            transparencyHandler.postDelayed(transparencyTimer, 1500);
            timerHandler.postDelayed(timer, 4000);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are built here so they exist before onViewCreated reads imageIds.get(0).
        imageIds = new Vector<>();
        bannerIds = new Vector<>();

        bannerIds.add(R.drawable.ic_cap_1);
        bannerIds.add(R.drawable.ic_cap_2);
        bannerIds.add(R.drawable.ic_cap_3);
        bannerIds.add(R.drawable.ic_cap_4);

        imageIds.add(R.drawable.sign_in_bg);
        imageIds.add(R.drawable.ic_photo2);
        imageIds.add(R.drawable.ic_photo3);
        imageIds.add(R.drawable.ic_photo4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_layout, container, false);
        slideOne = view.findViewById(R.id.slide_one);
        slideTwo = view.findViewById(R.id.slide_two);
        bannerTextOne = view.findViewById(R.id.banner_one);
        bannertextTwo = view.findViewById(R.id.banner_two);

        // The help icon is configured only when the brand enables help.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isHelpEnable()) {
            final ImageView question = view.findViewById(R.id.img_help_question);
            question.setContentDescription(getString(R.string.accessibility_help));

            if (IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().equalsIgnoreCase("EN")) {
                if (question != null) {
                    // On first launch the icon's parent is hidden and the help dialog opens on its
                    // own. The launch is recorded so this happens once, and the close listener
                    // shows the parent again.
                    if (CommonUtils.isFirstLaunch(getActivity())) {
                        ((View) question.getParent()).setVisibility(View.GONE);
                        CommonUtils.setFirstLaunch(getActivity());
                        FragmentManager fragmentManager = getFragmentManager();
                        HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
                        helpDialogFragment.show(fragmentManager, "fragment_edit_name");
                        helpDialogFragment.setHelpViewCloseListener(new HelpDialogFragment.HelpViewCloseListener() {
                            @Override
                            public void onHelpViewCloseListener() {
                                ((View) question.getParent()).setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        ((View) question.getParent()).setVisibility(View.VISIBLE);
                    }

                    // A tap reopens the dialog and makes the parent INVISIBLE, so it keeps its
                    // layout space, until the dialog closes.
                    question.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fragmentManager = getFragmentManager();
                            HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
                            helpDialogFragment.show(fragmentManager, "fragment_edit_name");
                            ((View) question.getParent()).setVisibility(View.INVISIBLE);

                            helpDialogFragment.setHelpViewCloseListener(new HelpDialogFragment.HelpViewCloseListener() {
                                @Override
                                public void onHelpViewCloseListener() {
                                    ((View) question.getParent()).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                }
            } else {
                ((View) question.getParent()).setVisibility(View.GONE);
            }
        }

        // The location link row is hidden unless the brand enables it.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isHomeScreenViewLocationLinkEnabled()) {
            RelativeLayout locationLinkLayout = (RelativeLayout) view.findViewById(R.id.home_fragment_location_link_relative_layout);
            locationLinkLayout.setVisibility(View.VISIBLE);
            final TextView linkToLocationScreenTextView = (TextView) view.findViewById(R.id.home_fragment_link_to_location);
            linkToLocationScreenTextView.setText(getResources().getString(R.string.fragment_home_view_location_link_text));
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToLocationScreenTextView, TextViewUtils.TextViewTypes.LINKS);
            linkToLocationScreenTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The background span covers the whole text, from 0 to its length.
                    // setClickable(false) stops a second tap from repeating the request.
                    Spannable spannableWithHighlight = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString
                            (R.string.fragment_home_view_location_link_text)));
                    spannableWithHighlight.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spannableWithHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkToLocationScreenTextView.setText(spannableWithHighlight);
                    linkToLocationScreenTextView.setClickable(false);

                    // Navigation is left to the host listener. With no listener set, a tap only
                    // applies the highlight.
                    if (baseFragmentStatusListener != null) {
                        baseFragmentStatusListener.requestLoadFragment(LinkType.LOAD_LOCATION);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // lastSlide must be set before the first tick, which is posted 4 s out, because the timer
        // branches on it. The first banner is already animating in.
        if (IncentivioAplication.getIncentivioAplicationInstance().isEnableHomeScreenAnimation()) {
            slideOne.setImageResource(imageIds.get(0));
            slideOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bannerTextOne.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_slide_left));
            lastSlide = slideOne;

            timerHandler.postDelayed(timer, 4000);
            bannertextTwo.setVisibility(View.INVISIBLE);
        } else {
            // With animation off, a single static background is shown and both banners take no
            // space.
            slideOne.setImageResource(R.drawable.app_bg);
            bannerTextOne.setVisibility(View.GONE);
            bannertextTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // timer reposts itself, so removing it here is what ends the loop. Removing
        // transparencyTimer keeps a pending cleanup from touching views of the destroyed layout.
        timerHandler.removeCallbacks(timer);
        transparencyHandler.removeCallbacks(transparencyTimer);
    }
}
