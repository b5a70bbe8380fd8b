/*
 * Pairs the given delegate with a fresh ModelCache and calls ModuleInit.init() during
 * construction.
 */
package encoder.model;

public final class ModelResourceManager implements ModelResource {
    /**
     * Not final, so callers may replace the cache after construction.
     */
    public ModelCache cache = new ModelCache();
    public final ModelResourceDelegate delegate;

    public ModelResourceManager(ModelResourceDelegate modelResourceDelegate) {
        this.delegate = modelResourceDelegate;
        ModuleInit.init();
    }
}
