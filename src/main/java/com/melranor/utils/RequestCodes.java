/*
 * Integer request codes and string keys shared across the app, all as compile-time constants. No
 * two int constants share a value: one group runs from 0 to 14 and another sits at 100 to 400. A
 * new code should take an unused number so that results cannot be confused.
 */
package com.melranor.utils;

public class RequestCodes {

    public static final int SCAN_CODE = 0;
    public static final int REGION_CODE = 1;
    public static final int REGISTER_APP_CODE = 2;
    public static final int REQ_SORTING = 3;
    public static final int REQ_FILTERING = 4;
    public static final int MAKE_ORDER = 5;
    public static final int VIDEO_PLAY = 6;
    public static final int PAYPAL_ORDER = 7;
    public static final int REQUEST_LOCATION = 8;
    public static final int YANDEX_ORDER = 9;

    /**
     * Dialog and region-choice codes continue from 10 so they stay clear of 0 to 9 above.
     */
    public static final int DIALOG_CODE_DELIVERY_METHODS = 10;
    public static final int DIALOG_CODE_PAYMENT_TYPE = 11;
    public static final int DIALOG_CODE_SAVED_CARDS = 12;
    public static final int REQ_CHOOSE_REGION = 13;
    public static final int DIALOG_CODE_REGIONS = 14;

    /**
     * Fully qualified class name, kept as a string so the class can be referenced without
     * importing it.
     */
    public static final String BARCODE_ACTIVITY_CLASS = "com.google.android.gms.samples.vision.barcodereader.BarcodeCaptureActivity";
    public static final String ACTION_CUSTOM = "com.extradea.reference.ACTION";
    public static final String PUSH_TASK_ID = "push_task_id";
    public static final String BARCODE_RESULT = "Barcode";

    /**
     * This block uses hundred-based values that lie outside the 0 to 14 range.
     */
    public static final int INST_CODE = 200;
    public static final int VK_CODE = 201;
    public static final int OK_CODE = 202;
    public static final int FILTER_CODE = 100;
    public static final int FIELD_CODE = 300;
    public static final int INIT_LOAD = 400;

    public static final String ACCESS_TAG = "Access";
    public static final String ID_TAG = "Id";
}
