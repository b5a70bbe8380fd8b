/*
 * Collects a problem report and hands it to a mail app the user picks. The attach button opens the
 * system content picker through attachmentLauncher, whose result goes to CallbackAdapter under
 * REQUEST_CODE. showAttachments draws the given list as tappable rows, and each row offers removal
 * through HelpDismissListener. The submit button calls sendReport, which joins the description
 * with the exported event log and sends it, with any attachments, as one share intent.
 */
package com.ixdevik.kernel.ui.needHelp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.callbacks.CallbackAdapter;
import app.dialog.HelpDismissListener;
import app.push.BaseActivity;
import eventlog.EventLogger;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.document.documentScan.ScanDismissDispatcher;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Report an issue: a description, up to three attachments picked from the device, and the
 * exported event log, handed to a mail app.
 */
public class NeedHelpActivity extends BaseActivity implements View.OnClickListener {

    public static final int DEFAULT_ZERO = 0;
    /** Index of the attachment-picker result case in CallbackAdapter. */
    public static final int REQUEST_CODE = 0;

    /** Filled by CallbackAdapter from the picker result; at most three entries. */
    public final ArrayList<Uri> attachments = new ArrayList<>();
    public AppCompatEditText descriptionEdit;
    public LinearLayout attachmentsLayout;
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started; registering later throws IllegalStateException.
     */
    public final ActivityResultLauncher<Intent> attachmentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackAdapter(this, REQUEST_CODE));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_help);

        AppCompatTextView headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_need_help));
        AppCompatImageView backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        descriptionEdit = findViewById(R.id.edt_description);
        attachmentsLayout = findViewById(R.id.layout_attachments);
        AppCompatButton attachButton = findViewById(R.id.btn_add_attachment);
        attachButton.setOnClickListener(this);
        AppCompatButton submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
            animateBack();
        } else if (v.getId() == R.id.btn_add_attachment) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            // EXTRA_ALLOW_MULTIPLE lets the picker return several files in one result; nothing
            // here limits the count.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            attachmentLauncher.launch(intent);
        } else if (v.getId() == R.id.btn_submit) {
            sendReport();
        }
    }

    /**
     * One row per attachment; tapping a row asks to remove it (HelpDismissListener removes it when
     * the dialog closes).
     */
    public final void showAttachments(List<Uri> list) {
        // Rows are rebuilt from scratch on each call, so after a removal the remaining rows get
        // positions that match their new list indexes.
        attachmentsLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Captured per row so that the removal dialog targets the index this row had when the
            // list was drawn.
            final int position = i;
            final AppCompatTextView row = new AppCompatTextView(this);
            row.setText(list.get(i).getLastPathSegment());
            row.setOnClickListener(view -> {
                ErrorDialog dialog = new ErrorDialog(this);
                dialog.showErrorWithButton(null, getString(R.string.label_remove_attachment), row.getText().toString(), getString(R.string.label_remove), new HelpDismissListener(this, dialog, position));
            });
            attachmentsLayout.addView(row);
        }
    }

    public final void sendReport() {
        // The body starts with the description; when a log file is exported, a blank line follows,
        // then every log line ending in a newline. Example: "App froze" and a two-line log give
        // "App froze\n\nline1\nline2\n".
        StringBuilder body = new StringBuilder(String.valueOf(descriptionEdit.getText()));
        File logs = EventLogger.getInstance(getApplicationContext()).exportLogs(this);
        if (logs != null) {
            try (BufferedReader reader = new BufferedReader(new FileReader(logs))) {
                body.append("\n\n");
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line).append('\n');
                }
            } catch (IOException e) {
                // A read failure is only printed; the report still goes out with the description
                // and any log lines appended before the error.
                e.printStackTrace();
            }
        }
        // With no attachments this is a plain-text ACTION_SEND; with one or more it is
        // ACTION_SEND_MULTIPLE with any MIME type, and EXTRA_STREAM carries the URI list.
        Intent intent = new Intent(attachments.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType(attachments.isEmpty() ? "text/plain" : "*/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_need_help));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (!attachments.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            // Lets the receiving app read the picked content URIs, which the picker made readable
            // by this activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivity(intent);
            // The screen closes only after a target app has started; when none exists, the catch
            // below leaves it open with the description and attachments kept.
            finish();
        } catch (ActivityNotFoundException e) {
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.showError(null, getString(R.string.label_error), getString(R.string.label_no_app_to_send_report), new ScanDismissDispatcher(this, errorDialog, 1));
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        animateBack();
    }
}
