/*
 * Sets up a barcode-detector loader for one module name. When constructed, it records the app's
 * package name and signature, calls ModuleInit.init(), and submits two tasks to the shared
 * TaskRunner: a LoaderCallable built around this instance, and the options' load method. Last, it
 * looks up a module version through the static MODULE_NAMES map. The map is built once when the
 * class loads.
 */
package encoder.model;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

import na.ModuleOptions;
import na.SignatureUtil;
import na.TaskRunner;
import x7.Task;

import java.util.HashMap;
import java.util.Objects;

public final class BarcodeDetectorLoader
{
    /**
     * Filled once by the static block at the bottom of the class. The constructor reads it with
     * containsKey before get.
     */
    public static final ModuleNameMap MODULE_NAMES;
    public static ModuleHolder sModuleHolder;
    public final ClientInfo clientInfo;
    public final String moduleName;
    public final ModuleOptions options;
    public final String packageName;
    public final String appSignature;
    public final int moduleVersion;
    /**
     * Created empty for each instance.
     */
    public final HashMap cache;
    public final Task loaderTask;
    public final Task fallbackTask;
    
    public BarcodeDetectorLoader(final Context context, final ModuleOptions options, final ClientInfo clientInfo, final String moduleName) {
        this.cache = new HashMap();
        new HashMap<>();
        this.packageName = context.getPackageName();
        this.appSignature = SignatureUtil.getSignature(context);
        this.options = options;
        this.clientInfo = clientInfo;
        ModuleInit.init();
        this.moduleName = moduleName;
        // moduleName is assigned just above, before this loader receives this instance, so
        // moduleName is already set when it is handed over.
        this.loaderTask = (Task)TaskRunner.getInstance().submit(new LoaderCallable(this));
        this.fallbackTask = (Task)TaskRunner.getInstance().submit(options::load);
        // When moduleName is not a key of MODULE_NAMES, the version is -1 and DynamiteModule is
        // not consulted. Otherwise the mapped value is cast to String and passed on.
        this.moduleVersion = (MODULE_NAMES.containsKey(moduleName) ? DynamiteModule.d(context, (String)BarcodeDetectorLoader.MODULE_NAMES.get(moduleName), false) : -1);
    }
    
    static {
        // These two string literals are the only entries given to ModuleNameMap.
        final Object[] moduleEntries = {"optional-module-barcode", "com.google.android.gms.vision.barcode"};
        Objects.requireNonNull(moduleEntries[0]);
        Objects.requireNonNull(moduleEntries[1]);
        MODULE_NAMES = new ModuleNameMap(moduleEntries);
    }
}
