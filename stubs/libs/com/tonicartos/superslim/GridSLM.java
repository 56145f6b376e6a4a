// Stand-in for the SuperSLiM class com.tonicartos.superslim.GridSLM, which is not served: its LayoutParams hold the section layout settings.
package com.tonicartos.superslim;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class GridSLM {
    public static final String ID = "grid";

    private GridSLM() {
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        private String slm;
        private int numColumns;
        private int firstPosition;

        private LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        private LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public static LayoutParams from(ViewGroup.LayoutParams source) {
            if (source instanceof ViewGroup.MarginLayoutParams) {
                return new LayoutParams((ViewGroup.MarginLayoutParams) source);
            }
            return new LayoutParams(source);
        }

        public void setSlm(String slm) {
            this.slm = slm;
        }

        /**
         * The value is only stored and nothing here reads it, so items form no grid columns,
         * unlike SuperSLiM's grid sections.
         */
        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
