/*
 * Holds the top-left corner of the MRZ area that IDRectification.processImage2 receives as
 * MRZRect; both coordinates start at zero.
 */
package com.dravelia.cropping;

public final class Rectangle
{
	public int leftTopX;
	public int leftTopY;

    public Rectangle()
	{
		leftTopX = 0;
		leftTopY = 0;
	}

	/**
	 * Treats zero as unset: the result is true only when both coordinates are nonzero, so (0, 35)
	 * is invalid while (-4, 7) counts as valid.
	 */
	public final boolean isValid()
	{
		return (leftTopX != 0) && (leftTopY != 0); 
	}

	public String toString()
	{
		final String WIDTH = "WIDTH";
        final String HEIGHT = "HEIGHT";

		final int LEFTTOPX = 0;
		final int RIGHTBOTTOMX = 0;
		final int LEFTTOPY = 0;
		final int RIGHTBOTTOMY = 0;

		return new StringBuffer("Rectangle [ ")
                   .append("leftTopX: ").append(leftTopX)
                   .append(", leftTopY: ").append(leftTopY)
                   .append(", ").append(WIDTH).append(": ").append(RIGHTBOTTOMX-LEFTTOPX)
                   .append(", ").append(HEIGHT).append(": ").append(RIGHTBOTTOMY-LEFTTOPY)
                   .append(" ]").toString(); 
	}
}
