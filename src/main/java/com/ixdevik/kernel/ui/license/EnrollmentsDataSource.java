/*
 * Builds the rows of an enrollment screen. getEnabledAssetTypes lists the asset groups the SDK
 * license enables, getAssetsOfType expands one group into the assets whose license flags are set,
 * and createAssetItem turns each asset into an AssetItem holding a check mark, the asset image, a
 * label and a status icon. Enrollment state comes from BlockIDSDK for Live ID, PIN and device
 * auth, and from BIDDocumentProvider for documents, email and phone. Removability comes from
 * BrandingConfig. The four status bitmaps are decoded once per instance and reused by pickIcon for
 * every item.
 */
package com.ixdevik.kernel.ui.license;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.license.Enrollments;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;

import model.AssetItem;
import branding.BrandingConfig;

import java.util.ArrayList;

public final class EnrollmentsDataSource {

    /**
     * Created when the class initializes, so the first use of this class decodes four bitmaps and
     * needs MainApplication.instance to be set already.
     */
    public static final EnrollmentsDataSource instance = new EnrollmentsDataSource();

    /**
     * These bitmaps are shared by every AssetItem built here. checkedIcon is the first AssetItem
     * argument when an asset is enrolled, and pickIcon chooses among the other three.
     */
    public final Bitmap checkedIcon;
    public final Bitmap uncheckedIcon;
    public final Bitmap lockedIcon;
    public final Bitmap removableIcon;

    /**
     * Reads resources through MainApplication.instance, so a null application makes this
     * constructor, and with it the static initializer, throw NullPointerException.
     */
    public EnrollmentsDataSource() {
        checkedIcon = BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131231146);
        uncheckedIcon = BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131230968);
        lockedIcon = BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131230993);
        removableIcon = BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131230992);
    }

    @Keep
    public enum EnrollmentAsset {
        ASSET_LIVE_ID,
        ASSET_PIN,
        ASSET_DEVICE_AUTH,
        ASSET_DL,
        ASSET_PP,
        ASSET_NATIONAL_ID,
        ASSET_SSN,
        ASSET_EMAIL,
        ASSET_PHONE,
    }

    /**
     * These are the groups reported by getEnabledAssetTypes and expanded by getAssetsOfType.
     */
    @Keep
    public enum EnrollmentAssetType {
        ASSET_TYPE_PERSONAL,
        ASSET_TYPE_DIGITAL,
        ASSET_TYPE_BIOMETRIC,
    }

    /**
     * Queries enrollment state live on each call, so items should be rebuilt after an enrollment
     * changes. The asset image is decoded fresh every time, unlike the shared status icons. A null
     * asset throws NullPointerException at the switch.
     */
    public final AssetItem createAssetItem(EnrollmentAsset asset) {
        AssetItem item = null;
        switch (asset) {
            case ASSET_LIVE_ID:
                // Live ID removability depends only on the branding flag. Unlike PIN and device
                // auth, it is not compared with the primary auth.
                boolean isLiveIdEnrolled = BlockIDSDK.getInstance().isLiveIDRegistered();
                    item = new AssetItem(
                        isLiveIdEnrolled ? checkedIcon : null,
                        BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131230979),
                        MainApplication.instance.getResources().getString(R.string.label_live_id),
                        pickIcon(BlockIDSDK.getInstance().isLiveIDRegistered(), BrandingConfig.instance.appConstants.isLiveIdRemovable())
                );
                return item;
            case ASSET_PIN:
                // The PIN counts as removable only when it is not the configured primary auth, and
                // no branding flag applies. Example: with primary auth "AUTH_PIN" and a registered
                // PIN, the call is pickIcon(true, false), which gives the locked icon.
                boolean isPinPrimary = BrandingConfig.instance.appConstants.getPrimaryAuth()
                        .equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_PIN.name());
                        item = new AssetItem(
                                BlockIDSDK.getInstance().isPinRegistered() ? checkedIcon : null,
                                BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131231004),
                                MainApplication.instance.getResources().getString(R.string.label_pin_camel_case),
                                pickIcon(BlockIDSDK.getInstance().isPinRegistered(), !isPinPrimary)
                        );
                return item;
            case ASSET_DEVICE_AUTH:
                // Device auth is removable only when both conditions hold: it is not the primary
                // auth, and the branding flag is set. Example: with PIN as primary, device auth
                // enrolled and isDeviceAuthRemovable false, the call is pickIcon(true, false),
                // which gives lockedIcon.
                boolean isAuthPrimary = BrandingConfig.instance.appConstants.getPrimaryAuth()
                        .equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name());
                item = new AssetItem(
                        BlockIDSDK.getInstance().isDeviceAuthEnrolled() ? checkedIcon : null,
                        BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131231016),
                        MainApplication.instance.getResources().getString(R.string.label_touch_id_face_id),
                        pickIcon(BlockIDSDK.getInstance().isDeviceAuthEnrolled(), !isAuthPrimary && BrandingConfig.instance.appConstants.isDeviceAuthRemovable())
                );
                return item;
            case ASSET_DL:
                // Identity documents are looked up by their RegisterDocType value within the
                // identity_document category. Passport, national ID and SSN below follow the same
                // pattern, each with its own type and branding flag.
                boolean isDLEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(
                    RegisterDocType.DL.getValue(),
                    BIDDocumentProvider.RegisterDocCategory.identity_document.name()
                );
                item = new AssetItem(
                    isDLEnrolled ? checkedIcon : null,
                    BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131230982),
                    MainApplication.instance.getResources().getString(R.string.label_drivers_license),
                    pickIcon(BIDDocumentProvider.getInstance().isDocumentEnrolled(
                            RegisterDocType.DL.getValue(),
                            BIDDocumentProvider.RegisterDocCategory.identity_document.name()),
                        BrandingConfig.instance.appConstants.isDLRemovable()));
                return item;
            case ASSET_PP:
                boolean isPPEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(
                    RegisterDocType.PPT.getValue(),
                    BIDDocumentProvider.RegisterDocCategory.identity_document.name()
                );
                item = new AssetItem(
                    isPPEnrolled ? checkedIcon : null,
                    BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131230983),
                    MainApplication.instance.getResources().getString(R.string.label_passport),
                    pickIcon(BIDDocumentProvider.getInstance().isDocumentEnrolled(
                            RegisterDocType.PPT.getValue(),
                            BIDDocumentProvider.RegisterDocCategory.identity_document.name()),
                        BrandingConfig.instance.appConstants.isPPRemovable()));
                return item;
            case ASSET_NATIONAL_ID:
                boolean isNAnIdEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(
                    RegisterDocType.NATIONAL_ID.getValue(),
                    BIDDocumentProvider.RegisterDocCategory.identity_document.name()
                );
                item = new AssetItem(
                    isNAnIdEnrolled ? checkedIcon : null,
                    BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131230953),
                    MainApplication.instance.getResources().getString(R.string.label_national_id),
                    pickIcon(BIDDocumentProvider.getInstance().isDocumentEnrolled(
                            RegisterDocType.NATIONAL_ID.getValue(),
                            BIDDocumentProvider.RegisterDocCategory.identity_document.name()),
                        BrandingConfig.instance.appConstants.isNationalIDRemovable()));
                return item;
            case ASSET_SSN:
                boolean isSsnEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(
                    RegisterDocType.SSN.getValue(),
                    BIDDocumentProvider.RegisterDocCategory.identity_document.name()
                );
                item = new AssetItem(
                    isSsnEnrolled ? checkedIcon : null,
                    BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131231011),
                    MainApplication.instance.getResources().getString(R.string.label_ssn_enrollment),
                    pickIcon(BIDDocumentProvider.getInstance().isDocumentEnrolled(
                            RegisterDocType.SSN.getValue(),
                            BIDDocumentProvider.RegisterDocCategory.identity_document.name()),
                        BrandingConfig.instance.appConstants.isSSNRemovable()));
                return item;
            case ASSET_EMAIL:
                // Email and phone are looked up as misc_document entries keyed by plain strings,
                // not by a RegisterDocType value.
                boolean isEmailEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(
                    "email",
                    BIDDocumentProvider.RegisterDocCategory.misc_document.name()
                );
                item = new AssetItem(
                    isEmailEnrolled ? checkedIcon : null,
                    BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131230936),
                    MainApplication.instance.getResources().getString(R.string.label_email),
                    pickIcon(BIDDocumentProvider.getInstance().isDocumentEnrolled(
                            "email",
                            BIDDocumentProvider.RegisterDocCategory.misc_document.name()),
                        BrandingConfig.instance.appConstants.isEmailRemovable()));
                return item;
            case ASSET_PHONE:
                boolean isPhoneEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(
                    "phone",
                    BIDDocumentProvider.RegisterDocCategory.misc_document.name()
                );
                item = new AssetItem(
                    isPhoneEnrolled ? checkedIcon : null,
                    BitmapFactory.decodeResource(MainApplication.instance.getResources(), 2131230956),
                    MainApplication.instance.getResources().getString(R.string.label_phone),
                    pickIcon(BIDDocumentProvider.getInstance().isDocumentEnrolled(
                            "phone",
                            BIDDocumentProvider.RegisterDocCategory.misc_document.name()),
                        BrandingConfig.instance.appConstants.isPhoneRemovable()));
                return item;
        }

        // Reached only when no case matches, which gives null. Every current constant returns from
        // its own case.
        return item;
    }

    // Status icon: not enrolled, enrolled and removable, or enrolled and locked.
    public final Bitmap pickIcon(boolean isEnrolled, boolean isRemovable) {
        // isRemovable matters only for enrolled assets. An asset that is not enrolled gets
        // uncheckedIcon whatever its removability.
        if (isEnrolled) {
            if (isRemovable) {
                return removableIcon;
            } else {
                return lockedIcon;
            }
        } else {
            return uncheckedIcon;
        }
    }

    /**
     * Returns a group's assets in a fixed order, keeping only those whose license flag is true. A
     * group with no flags set gives an empty list, not null. Example: digital with ScanDL and
     * SSNEnrollment true gives [ASSET_DL, ASSET_SSN].
     */
    public final ArrayList<EnrollmentAsset> getAssetsOfType(EnrollmentAssetType assetType) {
        ArrayList<EnrollmentAsset> assets = new ArrayList<>();
        switch (assetType) {
            case ASSET_TYPE_PERSONAL:
                assets = new ArrayList<>();
                // License flags are read from the SDK on every call rather than cached here.
                Enrollments.PersonalAssets personalAssetEnrollments = BlockIDSDK.getInstance().getPersonalAssetEnrollments();
                if (personalAssetEnrollments.email) {
                    assets.add(EnrollmentAsset.ASSET_EMAIL);
                }
                if (personalAssetEnrollments.phone) {
                    assets.add(EnrollmentAsset.ASSET_PHONE);
                }
                break;
            case ASSET_TYPE_DIGITAL:
                assets = new ArrayList<>();
                Enrollments.DigitalAssets digitalAssetEnrollments = BlockIDSDK.getInstance().getDigitalAssetEnrollments();
                if (digitalAssetEnrollments.ScanDL) {
                    assets.add(EnrollmentAsset.ASSET_DL);
                }
                if (digitalAssetEnrollments.ScanPP) {
                    assets.add(EnrollmentAsset.ASSET_PP);
                }
                if (digitalAssetEnrollments.ScanNationalID) {
                    assets.add(EnrollmentAsset.ASSET_NATIONAL_ID);
                }
                if (digitalAssetEnrollments.SSNEnrollment) {
                    assets.add(EnrollmentAsset.ASSET_SSN);
                }
                break;
            case ASSET_TYPE_BIOMETRIC:
                assets = new ArrayList<>();
                // Biometric assets come back in the order device auth, Live ID, PIN, whatever the
                // order of the enum constants.
                Enrollments.BiometricAssets biometricAssetEnrollments = BlockIDSDK.getInstance().getBiometricAssetEnrollments();
                if (biometricAssetEnrollments.EnrollBiometric) {
                    assets.add(EnrollmentAsset.ASSET_DEVICE_AUTH);
                }
                if (biometricAssetEnrollments.EnrollLiveID) {
                    assets.add(EnrollmentAsset.ASSET_LIVE_ID);
                }
                if (biometricAssetEnrollments.EnrollPin) {
                    assets.add(EnrollmentAsset.ASSET_PIN);
                }
                break;
        }

        return assets;
    }

    /**
     * Returns the enabled groups in the order digital, biometric, personal. Disabled groups are
     * left out, so the list is empty when none is enabled.
     */
    public final ArrayList<EnrollmentAssetType> getEnabledAssetTypes() {
        ArrayList<EnrollmentAssetType> assetTypes = new ArrayList<>();
        if (Enrollments.getInstance().isDigitalAssetsEnabled()) {
            assetTypes.add(EnrollmentAssetType.ASSET_TYPE_DIGITAL);
        }
        if (Enrollments.getInstance().isBiometricAssetsEnabled()) {
            assetTypes.add(EnrollmentAssetType.ASSET_TYPE_BIOMETRIC);
        }
        if (Enrollments.getInstance().isPersonalAssetsEnabled()) {
            assetTypes.add(EnrollmentAssetType.ASSET_TYPE_PERSONAL);
        }

        return assetTypes;
    }
}
