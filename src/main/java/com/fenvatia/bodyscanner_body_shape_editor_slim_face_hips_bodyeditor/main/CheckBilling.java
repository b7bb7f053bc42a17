/*
 * Holds a SharedPreferences reference and three string fields, and declares no methods.
 */
package com.fenvatia.bodyscanner_body_shape_editor_slim_face_hips_bodyeditor.main;

import android.content.SharedPreferences;

public class CheckBilling {
    SharedPreferences preferences;
    String stringValueOne;
    String stringValueTwo;
    String stringValueThree;
}
