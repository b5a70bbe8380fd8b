package com.dravelia.image.exif;

import java.util.HashMap;

/**
 * Native helpers for reading and editing image EXIF data and rotating images.
 */
public class ExifEdit
{
    
    /**
     * @params:
     *     arrData - byte array of the image
     * @return - byte array of the rotated image
    */
    
    public native static byte[] rotateImage( byte[] arrData, int rotation, int colorFormat, int quality/*quality from 0(poor)to 100(best)*/ );

    /**
     * @params:
     *     imageData - byte array of the image
     * @return HashMap<String, String> of Exif Data wheres String key here is Tag name and String value is its internel value
    */
    public native static HashMap<String, String> readExifData( byte[] imageData );

    /**
     * @params:
     *     imageData - byte array of image
     *     editingAttributes - list of exif attributes with new values for adding
     *     deletingAttributes - list of exif attributes to be deleted.
    */
    public native static byte[] addExifData( byte[] imageData, 
                                             HashMap<String, String> editingAttributes,
                                             HashMap<String, String> deletingAttributes );
}
