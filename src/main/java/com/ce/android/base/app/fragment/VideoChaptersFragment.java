/*
 * Lists the brand's video chapters and opens the tapped chapter's URL in VideoPlayerActivity when
 * the device has a connection. The adapter is attached 200 ms after the view is inflated. The
 * tapped chapter is kept in a field, so a retry from the no-internet alert replays the same
 * chapter.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.VideoPlayerActivity;
import com.ce.android.base.app.adapters.VideoChaptersAdapter;
import com.ce.android.base.app.model.VideoChapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;

import java.util.List;

public class VideoChaptersFragment extends BaseFragment {
    private static final String TAG = VideoChaptersFragment.class.getSimpleName();
    /**
     * Last chapter tapped; the alert's RETRY reopens this one.
     */
    private VideoChapter videoChapter;
    private ListView videoChaptersListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.videos_chapters, container, false);
        videoChaptersListView = (ListView) view.findViewById(R.id.video_chapters_list_view);
        // The list stays empty for the first 200 ms, until the posted runnable builds and attaches
        // the adapter.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                initializeVideoListView();
            }
        }, 200);
        return view;
    }

    private void initializeVideoListView() {
        // Chapters come from the brand held by the application instance.
        List<VideoChapter> videoChaptersList = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getVideoChapters();
        VideoChaptersAdapter videoChaptersAdapter = new VideoChaptersAdapter(getActivity(), videoChaptersList);
        videoChaptersListView.setAdapter(videoChaptersAdapter);


        videoChaptersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // getItemAtPosition returns the adapter's item for that row, cast to VideoChapter
                // and kept for a later retry.
                videoChapter = (VideoChapter) parent.getItemAtPosition(position);
                openVideoPlayerActivity(videoChapter);
            }
        });
    }

    private void openVideoPlayerActivity(VideoChapter videoChapter) {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            // Only the URL is passed, under the key intent_extra_video_url.
            bundle.putString("intent_extra_video_url", videoChapter.getVideoUrl());
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else {
            // The NO_INTERNET alert's RETRY calls this method again with the stored chapter, so
            // each retry checks the connection again until the user dismisses.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }

    }

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            // RETRY reopens the stored chapter through openVideoPlayerActivity, DISMISS only logs,
            // and other button events do nothing.
            switch (buttonEvent) {

                case RETRY:
                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                    openVideoPlayerActivity(videoChapter);
                    break;

                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    break;
            }
        }
    };
}
