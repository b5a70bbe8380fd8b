package branding;

import com.ixdevik.kernel.branding.appconstants.AppConstantsModel;
import com.ixdevik.kernel.branding.enrollmentconfig.EnrollmentConfigModel;
import com.ixdevik.kernel.branding.uicolors.ColorsModel;
import com.ixdevik.kernel.branding.uifonts.FontsModel;

/**
 * The app's branding: colours, fonts, app constants and enrollment dialogs, read by
 * MainApplication from the brand asset files at start (a file that fails to parse leaves its
 * model null). There is one instance per process. The screens reach it under several names:
 * theme, current, config and INSTANCE are the same object as instance, set when it is made.
 */
public class BrandingConfig {
    public static BrandingConfig instance;
    public static BrandingConfig theme;
    public static BrandingConfig current;
    public static BrandingConfig config;
    public static BrandingConfig INSTANCE;

    public ColorsModel colors;
    public FontsModel fonts;
    public AppConstantsModel appConstants;
    public EnrollmentConfigModel enrollmentConfig;

    public BrandingConfig() {
        theme = current = config = INSTANCE = this;
    }
}
