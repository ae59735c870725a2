/*
 * Sets up the ad library once when the app process starts. It marks the emulator as a test device,
 * then turns each of two int arrays from Constants into a hex string and passes the first 15
 * characters on as the banner and interstitial publisher ids.
 */
package com.velvelia.respectrum;

import com.admob.android.ads.AdManager;

public class Application extends android.app.Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        AdManager.setTestDevices(new String[]
        {
            "emulator", // Android emulator
        });

        // build admob publisher id from the obfuscated bytes
        String publisherId = "";
        for (int value : Constants.HASH)
        {
            publisherId = publisherId
                    + String.format("%02x", Integer.valueOf(value));
        }
        // Each value adds at least two hex digits (10 becomes "0a"), so eight values give at least
        // 16 characters; substring(0, 15) throws if fewer than 15 were produced.
        publisherId = publisherId.substring(0, 15);
        AdManager.setPublisherId(publisherId);

        // build admob interstitial publisher id from the obfuscated bytes
        String publisherIdI = "";
        for (int value : Constants.HASH_I)
        {
            publisherIdI = publisherIdI
                    + String.format("%02x", Integer.valueOf(value));
        }
        publisherIdI = publisherIdI.substring(0, 15);
        AdManager.setInterstitialPublisherId(publisherIdI);
    }
}
