package webauthn.ui;

import android.view.WindowManager;
import android.graphics.Color;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import accounts.AccountInfo;

import com.ixdevik.blockid.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

/**
 * Dialog for choosing a WebAuthn key source.
 */
public final class KeySelectionDialog {
    @NotNull
    public final settings.Config config;

    public KeySelectionDialog(@NotNull settings.Config config) {
        this.config = config;
    }

    /**
     * Show a dialog and notify listener of the user selection choice.
     * @param activity Dialog's owning context.
     * @param sources Key sources to choose from.
     * @param listener notified on user selection.
     */
    public final void show(
        @NotNull FragmentActivity activity,
        @NotNull List<AccountInfo> sources,
        @NotNull SelectionListener listener
    ) {
        Dialog dialog = new Dialog(activity);
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog. The back key is not disabled here.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // A transparent background, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.webauthn_selection_conformation_dialog);
        TextView titleView = (TextView)dialog.findViewById(R.id.webauthn_selection_confirmation_title);
        titleView.setText("Select Key");
        Spinner spinner = (Spinner)dialog.findViewById(R.id.webauthn_selection_sources);
        // Labels are added in source order, which SourceSelectClickListener relies on. Duplicate
        // names appear as separate entries, told apart only by position.
        ArrayList adapterSources = new ArrayList(CollectionsKt.collectionSizeOrDefault(sources, 10));
        Iterator<AccountInfo> iterator = sources.iterator();

        while(iterator.hasNext()) {
            AccountInfo source = iterator.next();
            adapterSources.add(source.name);
        }

        spinner.setAdapter(new ArrayAdapter(activity, R.layout.webauthn_selection_source_item, adapterSources));
        window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((Button)dialog.findViewById(R.id.webauthn_selection_confirmation_cancel_button)).setText("CANCEL");
        ((Button)dialog.findViewById(R.id.webauthn_selection_confirmation_cancel_button)).setOnClickListener(new CancelClickListener(dialog, listener));
        ((Button)dialog.findViewById(R.id.webauthn_selection_confirmation_ok_button)).setText("SELECT");
        ((Button)dialog.findViewById(R.id.webauthn_selection_confirmation_ok_button)).setOnClickListener(new SourceSelectClickListener(sources, spinner, dialog, listener));
        // This returns at once. The choice arrives only through the listener, as onSelected or
        // onCancel.
        dialog.show();
    }
    static {
        // Looks up the Kotlin class name; the result is not kept.
        Reflection.getOrCreateKotlinClass(KeySelectionDialog.class).getSimpleName();
    }
}
