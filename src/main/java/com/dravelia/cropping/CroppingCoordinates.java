package com.dravelia.cropping;

/**
 * Four corner points of the ID, each an X,Y pair. The default constructor sets all eight values to
 * 0.
 */
public final class CroppingCoordinates 
{
	// Left side top  cordinates of ID (located on phys front)
	public int leftTopX;  
	public int leftTopY;  
	// Left side bottom  cordinates of ID (located on phys front)
	public int leftBottomX;
	public int leftBottomY;
	//Right side top  cordinates of ID (located on phys front)
	public int rightTopX;  
	public int rightTopY;  
	//Right side bottom  cordinates of ID (located on phys front)
	public int rightBottomX;
	public int rightBottomY;  
	
	public CroppingCoordinates()
	{
		leftTopX = 0;
		leftTopY = 0;
		leftBottomX = 0;
		leftBottomY = 0;
		rightTopX = 0;
		rightTopY = 0;
		rightBottomX = 0;
		rightBottomY = 0;
	}

	/**
	 * Prints all eight values, so an instance nobody has filled in shows all zeros.
	 */
	public String toString()
	{
		return "CroppingCoordinates [ " +
		        "leftTopX: " + leftTopX +
		        ", leftTopY: " + leftTopY + 
		        ", leftBottomX: " + leftBottomX +
		        ", leftBottomY: " + leftBottomY +
		        ", rightTopX: " + rightTopX +
		        ", rightTopY: " + rightTopY +
		        ", rightBottomX: " + rightBottomX +
		        ", rightBottomY: " + rightBottomY +        
		        " ]"; 
	}
}
