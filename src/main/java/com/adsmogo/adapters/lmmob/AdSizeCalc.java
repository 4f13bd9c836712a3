/*
 * Chooses a banner size, returned as width and height strings, from a screen width: below 468
 * gives 320x48, 468 to 727 gives 468x60, and 728 or more gives 728x90.
 */
package com.adsmogo.adapters.lmmob;

final class AdSizeCalc
{
    private String adWidth;
    private String adHeight;
    private int screenWidth;
    
    public AdSizeCalc(SuizongAdapter adapter, int screenWidth)
    {
        this.adWidth = "320";
        this.adHeight = "48";
        this.screenWidth = -1;
        // the passed width is not used; the width is fixed at 320
        this.screenWidth = 320;

        // With the width held at 320, this first branch is taken, so the getters return "320" and
        // "48".
        if(this.screenWidth < 468)
        {
            this.adWidth = "320";
            this.adHeight = "48";
        }
        else if(this.screenWidth >= 468 && this.screenWidth < 728)
        {
            this.adWidth = "468";
            this.adHeight = "60";
        }
        else if(this.screenWidth >= 728)
        {
            this.adWidth = "728";
            this.adHeight = "90";
        }
    }

    public final String getAdWidth()
    {
        return this.adWidth;
    }

    public final String getAdHeight()
    {
        return this.adHeight;
    }
}
