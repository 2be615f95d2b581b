/*
 * Stand-in for the Tencent cloud OCR SDK's ID card result type, which this machine's registry
 * does not serve: the type an upload's recognition answers with for an ID card side.
 */
package com.tencent.cloud.huiyansdkocr.net;

public class EXIDCardResult {
    /** Front side: name, sex and card number. */
    public String name;
    public String sex;
    public String cardNum;
    /** Back side: the validity range. */
    public String validDate;
}
