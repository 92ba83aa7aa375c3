// Stand-in for the wheel picker library (com.wheelpicker): the options of DataPicker's dialog.
package com.wheelpicker;

import android.content.Context;

public class PickOption {
    final String leftTitleText, rightTitleText;
    final int leftTitleColor, rightTitleColor, titleBackground;

    private PickOption(Builder builder) {
        leftTitleText = builder.leftTitleText;
        rightTitleText = builder.rightTitleText;
        leftTitleColor = builder.leftTitleColor;
        rightTitleColor = builder.rightTitleColor;
        titleBackground = builder.titleBackground;
    }

    public static Builder getPickDefaultOptionBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private String leftTitleText = "取消", rightTitleText = "确定";
        private int leftTitleColor = 0xff999999, rightTitleColor = 0xff333333, titleBackground = 0xffffffff;

        // The stand-in shows a plain list with no wheel (every item visible, no shading) and no middle title.
        public Builder setDateWitchVisible(int visibleItems) {
            return this;
        }

        public Builder setShadowFactor(float shadowFactor) {
            return this;
        }

        public Builder setMiddleTitleColor(int color) {
            return this;
        }

        public Builder setLeftTitleColor(int color) {
            leftTitleColor = color;
            return this;
        }

        public Builder setRightTitleColor(int color) {
            rightTitleColor = color;
            return this;
        }

        public Builder setTitleBackground(int color) {
            titleBackground = color;
            return this;
        }

        public Builder setLeftTitleText(String text) {
            leftTitleText = text;
            return this;
        }

        public Builder setRightTitleText(String text) {
            rightTitleText = text;
            return this;
        }

        public PickOption build() {
            return new PickOption(this);
        }
    }
}
