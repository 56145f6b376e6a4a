// Stand-in for the ImageZoomCrop enum io.togoto.imagezoomcrop.cropoverlay.edge.Edge, which is not served: the crop window's edges, set by CropOverlayView.
package io.togoto.imagezoomcrop.cropoverlay.edge;

public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public float getCoordinate() {
        return coordinate;
    }
}
