/*
 * Mutable holder of three values, one per channel, whose types the caller picks; ColorUtils fills
 * it with Integers from 0 to 255.
 */
package net.jallelia.colorgradient.utils.color;

/**
 * Holds the red, green and blue of a colour.
 *
 */
public class ColorSet<R, G, B>
{

    private R red;
    private G green;
    private B blue;

    /**
     * Values are kept as given, null included, with no range check.
     */
    public ColorSet(R red, G green, B blue)
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public R getRed()
    {
        return red;
    }

    public void setRed(R red)
    {
        this.red = red;
    }

    public G getGreen()
    {
        return green;
    }

    public void setGreen(G green)
    {
        this.green = green;
    }

    public B getBlue()
    {
        return blue;
    }

    public void setBlue(B blue)
    {
        this.blue = blue;
    }

}
