// Stand-in for the Cardinal Mobile SDK image view (renamed package com.solretix.shared.cs.userinterfaces.uielements.CCAImageView), which is not served.
package com.solretix.shared.cs.userinterfaces.uielements;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class CCAImageView extends ImageView {
    public CCAImageView(Context context) {
        super(context);
    }

    public void setCCAImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
