package com.galbevo.commonbusiness.widget;

import com.luck.picture.lib.style.PictureParameterStyle;

/** Settings of the app's media pickers. */
public final class PickerConfig {
    private PickerConfig() {
    }

    public static final class Style {
        private Style() {
        }

        /** The look the app's gallery picks take. */
        public static PictureParameterStyle defaultStyle() {
            return new PictureParameterStyle();
        }
    }
}
