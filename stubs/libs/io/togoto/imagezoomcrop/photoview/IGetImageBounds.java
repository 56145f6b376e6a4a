// Stand-in for the ImageZoomCrop interface io.togoto.imagezoomcrop.photoview.IGetImageBounds, which is not served.
package io.togoto.imagezoomcrop.photoview;

import android.graphics.Rect;

public interface IGetImageBounds {
    Rect getImageBounds();
}
