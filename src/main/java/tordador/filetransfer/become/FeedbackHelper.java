/*
 * Opens a mail composer prefilled with a feedback subject and a diagnostic body, sent from the
 * wrapped activity. sendEmail builds a default body from the device name, Android release and app
 * version, which getDeviceName, capitalizeFirst and getAppVersion supply. The default subject and
 * default body are used only where the caller passed null.
 */
package tordador.filetransfer.become;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

class FeedbackHelper {

    private final Activity activity;

    public FeedbackHelper(Activity activity) {
        this.activity = activity;
    }

    public void sendEmail(String to, String subject, String body) {
        // With no activity there is no context to read strings from or to start the chooser with,
        // so the call does nothing.
        if (activity == null) {
            return;
        }

        // The default body is built even when a body is passed. It starts with four blank lines
        // and a separator, leaving room above the device details for the user to type.
        StringBuilder tmpBodySb = new StringBuilder();
        {

            tmpBodySb.append("\n\n\n\n")

                    .append("------------------------------------\n\n")
                    .append(activity.getString(R.string.feedback_email_header))
                    .append("\n\n");


            tmpBodySb.append("\n" + activity.getString(R.string.email_heading_android_device, getDeviceName()));
            tmpBodySb.append("\n" + activity.getString(R.string.email_heading_android_version, Build.VERSION.RELEASE));
            tmpBodySb.append("\n" + activity.getString(R.string.email_heading_app_version, getAppVersion(activity)));
        }

        // The default subject fills its placeholder with a fixed app name and is used only when
        // subject is null.
        String tmpSubject = activity.getString(R.string.feedback_email_subject_line, "Bluetooth File Transfer");
        // A mailto URI with ACTION_SENDTO limits the chooser to mail apps, with the recipient
        // taken from to.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? tmpSubject : subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body == null ? tmpBodySb.toString() : body);
        try {
            activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_email)));
        } catch (ActivityNotFoundException e) {
            // cannot send email for some reason
        }
    }

    /**
     * Gets the name of the device from its manufacturer and model,
     * with the first letter capitalized.
     */
    private String getDeviceName() {
        // For manufacturer "acme" and model "acme X1", the model already carries the maker, so the
        // result is "Acme X1". For model "X1", both parts are joined and capitalized, which also
        // gives "Acme X1".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        }
        return capitalizeFirst(manufacturer) + " " + model;
    }

    private String capitalizeFirst(String s) {
        // Null or empty input gives an empty string. A string whose first letter is already upper
        // case is returned unchanged.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        return Character.toUpperCase(first) + s.substring(1);
    }


    /**
     * Reads versionName of this app's own package. A null context, package manager or package
     * info, or a failed lookup, all yield "".
     */
    private static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return "";
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }


}
