/*
 * Stand-in for ImagePicker's ImageItem (com.lzy.imagepicker.bean), which this machine's registry
 * does not serve: one picked image, by the file path the app reads.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
