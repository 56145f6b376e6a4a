/*
 * Feeds a list of VideoChapter objects to a list widget: each row shows the chapter's title, short
 * and long descriptions, duration and thumbnail, with each text styled through CommonUtils. A row
 * view is reused when the widget passes one back, and every field is rewritten on each call so a
 * reused row shows only the current chapter. The list given to the constructor is the only data
 * source for count, items and rows.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.model.VideoChapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.List;

/**
 * Adapter class for handling the video chapters list
 */
public class VideoChaptersAdapter extends BaseAdapter {
    private Context context;
    private List<VideoChapter> videoChapters;
    private LayoutInflater inflater;

    public VideoChaptersAdapter(Context context, List<VideoChapter> videoChapters) {
        this.context = context;
        this.videoChapters = videoChapters;
        // The inflater is fetched once from the system service and reused for every new row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return videoChapters.size();
    }

    @Override
    public VideoChapter getItem(int position) {
        return videoChapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a chapter if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // inflate the view.
        if (convertView == null) {
            // No parent is passed, so the root's layout attributes from the XML are not applied to
            // the row.
            convertView = inflater.inflate(R.layout.video_chapters_item_block, null);
        }
        VideoChapter videoChapter = getItem(position);
        // No holder is kept, so each child view is looked up again on every call, reused row or
        // not.
        TextView itemTitle = (TextView) convertView.findViewById(R.id.video_chapter_title);
        CommonUtils.setTextViewStyle(context, itemTitle, TextViewUtils.TextViewTypes.TITLE);
        itemTitle.setText(videoChapter.getTitle());
        TextView itemShortDescription = (TextView) convertView.findViewById(R.id.video_chapter_short_description);
        CommonUtils.setTextViewStyle(context, itemShortDescription, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        itemShortDescription.setText(videoChapter.getShortDescription());
        TextView itemLongDescription = (TextView) convertView.findViewById(R.id.video_chapter_long_description);
        itemLongDescription.setText(videoChapter.getLongDescription());
        CommonUtils.setTextViewStyle(context, itemLongDescription, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        TextView itemDuration = (TextView) convertView.findViewById(R.id.video_chapter_duration);
        CommonUtils.setTextViewStyle(context, itemDuration, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        itemDuration.setText(videoChapter.getDuration());
        ImageView itemThumbnail = (ImageView) convertView.findViewById(R.id.video_chapter_thumbnail);
        // The thumbnail comes from a drawable resource id held by the chapter, not from a URL.
        itemThumbnail.setImageResource(videoChapter.getImageResourceID());
        return convertView;
    }
}
