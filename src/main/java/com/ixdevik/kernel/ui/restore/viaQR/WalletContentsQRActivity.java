/*
 * Shows the wallet's recovery data as a looping sequence of QR codes. onResume picks the path:
 * without a registered LiveID it shows only an enrol prompt. Otherwise it either fetches the
 * tenant config first, when linked accounts exist, or builds the QR data straight away.
 * filterAccountsByOrigins narrows the linked accounts to those matching a JSON list of origins
 * before building. showTransferQr serialises the mnemonic (plus any accounts), Base64-encodes it,
 * cuts it into 300-character packets and starts the frame loop. showNextQrFrame draws one packet
 * and reposts a callback every 400 ms through the shared handler, which onPause and onDestroy
 * clear.
 */
package com.ixdevik.kernel.ui.restore.viaQR;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import theme.ThemeApplier;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.documentScanner.ViewClickListener;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActionClickListener;
import com.ixdevik.kernel.ui.applicationhome.subviews.OriginFilter;



import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import callbacks.FrameRunnable;
import app.callbacks.CallbackAdapter;

import app.dialogs.ScreenClickListener;

import app.push.BaseActivity;


import branding.BrandingConfig;

public class WalletContentsQRActivity extends BaseActivity {
    public List<BIDLinkedAccount> linkedAccounts;
    public AppCompatImageView qrImageView, closeButton;
    /**
     * JSON strings, one per QR frame, written by showTransferQr and read in order by
     * showNextQrFrame.
     */
    public ArrayList qrChunks;
    /**
     * Index of the next frame to draw; showNextQrFrame wraps it back to 0 after the last chunk.
     */
    public int chunkIndex;
    /**
     * Main-looper handler that carries the pending frame callbacks; showTransferQr replaces it and
     * the lifecycle methods clear it.
     */
    public Handler handler;
    /**
     * Screen width in pixels, recorded in onCreate and used as both sides of the requested QR
     * matrix.
     */
    public static int screenWidthPx;
    public ConstraintLayout contentLayout, qrInfoLayout, liveIdInfoLayout;
    public AppCompatTextView headerText, restoreText, liveIdInfoText, qrInfoText, waitText;
    public ProgressBar progressBar;
    public AppCompatButton enrollButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_contents_qr);

        contentLayout = findViewById(R.id.layout_child_qr_content);
        contentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));

        progressBar = findViewById(R.id.progress_bar_wallet_qr);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.current.colors.getPrimary1())));

        waitText = findViewById(R.id.txt_please_wait_wallet_qr);
        ThemeApplier.applyTextColor(BrandingConfig.current.colors, waitText);
        waitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

        AppCompatImageView backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new ScreenClickListener(this, 3));

        closeButton = findViewById(R.id.img_close);
        closeButton.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new ActionClickListener(this, 7));

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_info_restore));
        s0_2.g(BrandingConfig.current.fonts, getAssets(), headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getPrimary3()));

        restoreText = findViewById(R.id.txt_restore_qr);
        restoreText.setText(getString(R.string.label_info_restore_part_one));
        x0_2.h(BrandingConfig.current.fonts, getAssets(), restoreText);
        restoreText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getPrimary3()));

        qrImageView = findViewById(R.id.img_qr_code);


        liveIdInfoText = findViewById(R.id.txt_liveid_info);
        x0_2.h(BrandingConfig.current.fonts, getAssets(), liveIdInfoText);
        liveIdInfoText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getDullOrange()));

        qrInfoText = findViewById(R.id.txt_qr_info);
        x0_2.h(BrandingConfig.current.fonts, getAssets(), qrInfoText);
        qrInfoText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getDullOrange()));

        enrollButton = this.findViewById(R.id.btn_enroll_live_id);
        SdkHelpers.applyBoldFont(BrandingConfig.current.fonts, this.getAssets(), enrollButton);
        android.support.v4.media.a_2.j(BrandingConfig.current.colors, enrollButton);
        enrollButton.setBackgroundResource(2131230871);

        liveIdInfoLayout = findViewById(R.id.constraint_liveid_info);
        qrInfoLayout = findViewById(R.id.constraint_qr_info);

        // Reads the default display's width so each QR code is encoded at full screen width;
        // showNextQrFrame then crops the margin away.
        WindowManager wm = (WindowManager) this.qrImageView.getContext().getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidthPx = displayMetrics.widthPixels;

    }

    /**
     * Runs on every resume, so the frame loop that onPause cancelled is rebuilt here, either
     * directly or after the config fetch.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Without a LiveID no QR data is built at all; only the enrol message and button are
        // shown.
        if (!BlockIDSDK.getInstance().isLiveIDRegistered()) {
            qrInfoLayout.setVisibility(View.GONE);
            liveIdInfoText.setText(getString(R.string.label_you_are_required_enroll_your_liveid));
            liveIdInfoLayout.setVisibility(View.VISIBLE);
            enrollButton.setText(getString(R.string.label_enroll_liveid));
            enrollButton.setVisibility(View.VISIBLE);
            enrollButton.setOnClickListener(new ViewClickListener(this, 5));
        } else {
            enrollButton.setVisibility(View.GONE);
            liveIdInfoLayout.setVisibility(View.GONE);
            qrInfoLayout.setVisibility(View.VISIBLE);
            // A null or empty list skips the config fetch and shows a QR holding only the
            // mnemonic.
            linkedAccounts = (List<BIDLinkedAccount>) BlockIDSDK.getInstance().getLinkedUserList().getDataObject();
            if (linkedAccounts != null && linkedAccounts.size() > 0) {
                // The content is hidden and the spinner shown while the asynchronous config
                // request is outstanding.
                contentLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                waitText.setVisibility(View.VISIBLE);
                BIDTenant tenant = BlockIDSDK.getInstance().getTenant();
                BlockIDSDK.getInstance().fetchConfig(tenant.getDns(), new CallbackAdapter(this, 11));
            } else {
                this.showTransferQr(null);
            }
        }
    }

    /**
     * Builds the frame list and restarts the loop. Worked example: a 650-character Base64 string
     * gives totalChunks = ceil(650 / 300.0) = 3, with slices 0–299, 300–599 and 600–649 carrying
     * index 0, 1 and 2, each with total 3. A null or empty account list only changes the label
     * text and leaves the accounts field unset.
     */
    public final void showTransferQr(List<BIDLinkedAccount> accounts) {
        if (accounts != null && accounts.size() > 0) {
            qrInfoText.setText(getString(R.string.label_scan_to_transfer_doc_accounts));
        } else {
            qrInfoText.setText(getString(R.string.label_scan_to_transfer_doc));
        }
        List<String> mnemonic = BlockIDSDK.getInstance().getMnemonic();

        TransferPayloadData transferData = new TransferPayloadData();
        transferData.mnemonic = mnemonic;
        if (accounts != null && accounts.size() > 0)
            transferData.accounts = accounts;

        String dataText = BIDUtil.objectToJSONString(transferData, true);
        // NO_WRAP keeps line breaks out of the Base64 text, so every 300-character slice holds
        // only payload characters.
        String dataString = Base64.encodeToString(dataText.getBytes(), Base64.NO_WRAP);

        // Split the encoded payload into chunks, one per QR frame
        ArrayList qrChunks = new ArrayList();
        int chunkLength = 300;
        int totalLen = dataString.length();
        int totalChunks = (int) Math.ceil(totalLen / (float) chunkLength);

        // A single packet object is reused; each iteration serialises it to a string before the
        // next overwrite, so earlier chunks are unaffected.
        QRDataPacket packet = new QRDataPacket();
        for (int cIndex = 0; cIndex < totalLen; cIndex += chunkLength) {
            String chunk = dataString.substring(cIndex, Math.min(cIndex + chunkLength, totalLen));
            packet.index = cIndex / chunkLength;
            packet.purpose = "restore";
            packet.total = totalChunks;
            packet.data = chunk;
            packet.did = BlockIDSDK.getInstance().getDID();
            String pkString = BIDUtil.objectToJSONString(packet, true);
            qrChunks.add(pkString);
        }

        this.qrChunks = qrChunks;
        this.chunkIndex = 0;
        // Pending callbacks of any earlier loop are removed before a new handler is made, so only
        // one loop keeps posting frames.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        this.handler = new Handler(Looper.getMainLooper());
        this.showNextQrFrame();
    }

    /**
     * Draws the chunk at chunkIndex, advances the index, then posts the next tick after 400 ms.
     * With 3 chunks the frames run 0, 1, 2, 0, 1, … until the handler is cleared.
     */
    public final void showNextQrFrame() {
        if (chunkIndex == qrChunks.size())
            chunkIndex = 0;

        // Fails only when the chunk list is empty; the delayed post below still happens in that
        // case.
        if (chunkIndex < qrChunks.size()) {
            String payload = (String) qrChunks.get(chunkIndex);

            Bitmap bitmap = null;
            try {
                QRCodeWriter qrEncoder = new QRCodeWriter();
                BitMatrix matrix = qrEncoder.encode(payload, BarcodeFormat.QR_CODE, screenWidthPx, screenWidthPx);

                int width = matrix.getWidth();
                int height = matrix.getHeight();

                // Trim the white border around the code
                int minX, minY, maxX, maxY;
                // Starting the minimums at the full size and the maximums at 0 lets the first dark
                // module set all four bounds.
                minX = width;
                maxX = 0;
                minY = height;
                maxY = 0;

                for (int columnIndex = 0; columnIndex < width; columnIndex++) {
                    for (int rowIndex = 0; rowIndex < height; rowIndex++) {
                        if (matrix.get(columnIndex, rowIndex)) {
                            if (columnIndex < minX) {
                                minX = columnIndex;
                            }
                            if (columnIndex > maxX) {
                                maxX = columnIndex;
                            }
                            if (rowIndex < minY) {
                                minY = rowIndex;
                            }
                            if (rowIndex > maxY) {
                                maxY = rowIndex;
                            }
                        }
                    }
                }

                // If no module is set, maxX stays 0 and minX stays width, giving 1 - width, which
                // is not positive for any width of 1 or more.
                int newWidth = maxX - minX + 1;
                int newHeight = maxY - minY + 1;
                if (newWidth <= 0 || newHeight <= 0) {
                    // Only WriterException is caught below, so this exception leaves the method
                    // and the next frame is never scheduled.
                    throw new IllegalArgumentException("Both dimensions must be greater than 0");
                }
                // Packs each cropped row into 32-bit ints. For example, newWidth 70 gives (70 +
                // 31) / 32 = 3 ints per row.
                int rowSize = (newWidth + 31) / 32;

                int[] pixels = new int[rowSize * newHeight];
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = 0;
                }

                for (int x = 0; x < newWidth; x++) {
                    for (int y = 0; y < newHeight; y++) {
                        if (matrix.get(x + minX, y + minY)) {
                            // Module x goes to bit x & 31 of word x / 32. For example, x = 40
                            // lands in word 1, bit 8.
                            pixels[y * rowSize + (x / 32)] |= 1 << (x & 31);
                        }
                    }
                }

                // Generate Bitmap
                int[] pixArr = new int[newWidth * newHeight];
                for (int y = 0; y < newHeight; y++) {
                    int offset = y * newWidth;
                    for (int x = 0; x < newWidth; x++) {
                        // Unpacks the same bit position written above; the unsigned shift keeps
                        // bit 31 from sign-extending.
                        boolean value = ((pixels[y * rowSize + (x / 32)] >>> (x & 31)) & 1) != 0;
                        // Set modules become opaque black and the rest opaque white.
                        pixArr[offset + x] = value ? 0xFF000000 : 0xFFFFFFFF;
                    }
                }

                bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                // The stride equals newWidth because pixArr holds the rows back to back with no
                // padding.
                bitmap.setPixels(pixArr, 0, newWidth, 0, 0, newWidth, newHeight);
            } catch (WriterException ignored) {
            }

            // After a WriterException the bitmap is still null, so this frame clears the image
            // while the index still advances.
            qrImageView.setImageBitmap(bitmap);
            chunkIndex++;
        }
        handler.postDelayed(new FrameRunnable(this, 6), 400);
    }

    /**
     * Parses each origin from its "dns", "tenantTag" and "communityName" keys. An entry missing
     * any key throws inside the try and is skipped. The method then keeps the linked accounts that
     * match at least one parsed origin, so it relies on linkedAccounts having been set in
     * onResume.
     */
    public final void filterAccountsByOrigins(JSONArray origins) {
        ArrayList<BIDLinkedAccount> modifiedAccounts = new ArrayList<>();
        ArrayList<BIDOrigin> tenants = new ArrayList();

        for (int j = 0; j < origins.length(); j++) {
            try {
                JSONObject originDict = origins.getJSONObject(j);
                BIDOrigin tenant = new BIDOrigin();
                tenant.api = originDict.getString("dns");
                tenant.tag = originDict.getString("tenantTag");
                tenant.community = originDict.getString("communityName");
                tenants.add(tenant);
            } catch (Exception exception) {
            }
        }

        for (BIDLinkedAccount account : linkedAccounts) {
            // Keep the account if any of the origins matches it
            if (tenants.stream().anyMatch(new OriginFilter(account, 12))) {
                modifiedAccounts.add(account);
            }
        }
        showTransferQr(modifiedAccounts);
    }

    @Override
    public final void onBackPressed() {
        // Returns RESULT_OK with an empty Intent before finishing, then runs the back animation.
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        this.finish();
        animateBack();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Drops any queued frame callback so the loop does not keep posting after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Stops the frame loop while the screen is hidden; onResume starts it again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


}
