/*
 * Stand-in for PictureSelector's PictureParameterStyle (see PictureSelector). The stand-in picks
 * through the system's document picker, which draws itself, so a style holds nothing.
 */
package com.luck.picture.lib.style;

public class PictureParameterStyle {
}
