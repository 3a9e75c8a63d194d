package com.ixnoza.drawabletextview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int drawableBottomHeight = 2130968921;
        public static final int drawableBottomWidth = 2130968922;
        public static final int drawableEndHeight = 2130968924;
        public static final int drawableEndWidth = 2130968925;
        public static final int drawableStartHeight = 2130968930;
        public static final int drawableStartWidth = 2130968931;
        public static final int drawableTopHeight = 2130968935;
        public static final int drawableTopWidth = 2130968936;
        public static final int enableCenterDrawables = 2130968965;
        public static final int enableTextInCenter = 2130968968;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int DrawableTextView_drawableBottomHeight = 0;
        public static final int DrawableTextView_drawableBottomWidth = 1;
        public static final int DrawableTextView_drawableEndHeight = 2;
        public static final int DrawableTextView_drawableEndWidth = 3;
        public static final int DrawableTextView_drawableStartHeight = 4;
        public static final int DrawableTextView_drawableStartWidth = 5;
        public static final int DrawableTextView_drawableTopHeight = 6;
        public static final int DrawableTextView_drawableTopWidth = 7;
        public static final int DrawableTextView_enableCenterDrawables = 8;
        public static final int DrawableTextView_enableTextInCenter = 9;
        public static final int[] DrawableTextView = new int[] {
            2130968921, 2130968922, 2130968924, 2130968925, 2130968930, 2130968931, 2130968935, 2130968936, 2130968965, 2130968968
        };

        private styleable() {
        }
    }
}
