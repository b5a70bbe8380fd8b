package com.dravelia.cropping;

public final class ROI
{
    /**
     * X and Y start at -1, marking the optional position as not given. Width and Height start at
     * 0.
     */
    public ROI ()
    {
        Width = 0;
        Height = 0;
        X = -1;
        Y = -1;
    }
    
    public String toString()
    {
        String out = "";
            out += "width " + Width + "\n height " + Height + "\n" + " x " + X + "\n"+ " y " + Y;

        return out;
    }

    public int Width; // width of output
    public int Height;// height of output
    public int X; // optional X
    public int Y; // optional Y
}
