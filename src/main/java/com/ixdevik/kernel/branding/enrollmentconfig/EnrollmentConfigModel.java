/*
 * Describes two enrollment dialogs, for fingerprint and live ID, each with a title, a message and
 * two buttons. A button may carry an Action with its own title, message and button title. All
 * fields are public and stay null unless filled.
 */
package com.ixdevik.kernel.branding.enrollmentconfig;

import androidx.annotation.Keep;

@Keep
public class EnrollmentConfigModel {

    public EnrollmentDialogDetails finger_print;
    public EnrollmentDialogDetails live_id;

    @Keep
    public static class Action {
        public String btn_title;
        public String message;
        public String title;
    }

    @Keep
    public static class DialogBtnDetails {
        public Action action;
        public String btn_title;
    }

    @Keep
    public static class EnrollmentDialogDetails {
        public DialogBtnDetails btn1;
        public DialogBtnDetails btn2;
        public String message;
        public String title;
    }
}
