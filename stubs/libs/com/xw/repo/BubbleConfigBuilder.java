// Stand-in for the BubbleSeekBar class com.xw.repo.BubbleConfigBuilder, which is not served: build() applies the range and sections to the seek bar.
package com.xw.repo;

public class BubbleConfigBuilder {
    private final BubbleSeekBar seekBar;
    float min;
    float max = 100f;
    int sectionCount = 10;
    boolean seekStepSection;
    boolean floatType;

    BubbleConfigBuilder(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public BubbleConfigBuilder min(float min) {
        this.min = min;
        return this;
    }

    public BubbleConfigBuilder max(float max) {
        this.max = max;
        return this;
    }

    public BubbleConfigBuilder sectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
        return this;
    }

    public BubbleConfigBuilder seekStepSection() {
        this.seekStepSection = true;
        return this;
    }

    // Section marks are not drawn by the stand-in.
    public BubbleConfigBuilder autoAdjustSectionMark() {
        return this;
    }

    public BubbleConfigBuilder floatType() {
        this.floatType = true;
        return this;
    }

    // The stand-in shows no progress bubble.
    public BubbleConfigBuilder showProgressInFloat() {
        return this;
    }

    public void build() {
        seekBar.config(this);
    }
}
