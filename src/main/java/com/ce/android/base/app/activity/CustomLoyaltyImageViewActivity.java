/*
 * Displays the loyalty image layout full screen. It hides the support action bar and uses the
 * layout's own back button, which just closes the screen. The finish override adds the back
 * transition animation to every exit, including the system back key.
 */
package com.ce.android.base.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;

public class CustomLoyaltyImageViewActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_loyalty_image_view);

        ImageView loyaltyCustImgView = findViewById(R.id.custom_loyalty_image_view);
        // Made visible here regardless of the visibility the layout gives it.
        loyaltyCustImgView.setVisibility(View.VISIBLE);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        ImageButton imageButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
