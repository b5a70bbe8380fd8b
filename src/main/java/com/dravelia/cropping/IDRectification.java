package com.dravelia.cropping;

/**
 * This class has only native entry points. The backing library must be loaded before any call, or
 * the JVM throws UnsatisfiedLinkError.
 */
public class IDRectification
{
    /**
     * A docRatio of 0 keeps the preset ratio. JNI looks Java fields up by name, so renaming fields
     * of the passed classes can break native calls.
     */
    public native static int processImage2( /*IN image data, including format*/ byte[] data, 
                                             /*IN*/int width ,
                                             /*IN*/int height ,
                                             /*IN path ID Template*/String strIDTemplatePath,
                                             /*IN*/Rectangle MRZRect,
                                             /*IN*/ImageQuality qualityCheck,
                                             /*IN*/boolean isNfto,
                                             /*IN region of interest*/ROI roi,
                                             /*IN detect edges*/boolean detectEdges,
                                             /*IN enchance*/ boolean enhance,
                                             /*IN use testing mode*/ boolean useTestingMode,
                                             /*input colors*/ int colors,
                                             /*document ratio, 0 - as preset*/double docRatio);
    
    public native static int rectify( /*IN image data, including format*/ byte[] data, CroppingCoordinates crdnt );
    public native static int rectifyID3Mobile( /*IN image data, including format*/ byte[] data, CroppingCoordinates crdnt, String strRes );
}
