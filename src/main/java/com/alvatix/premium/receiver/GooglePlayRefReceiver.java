/*
 * Parses the referrer extra of an incoming broadcast into URL-decoded key/value pairs and stores
 * them through Config.saveReferrers. It then passes the same context and intent to each receiver
 * class returned by PhoenixApplication.getInstance().getInstallReferrerReceivers(). Parsing runs
 * before forwarding, and a parse error is printed without stopping the forwarding.
 */
package com.alvatix.premium.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GooglePlayRefReceiver
        extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Iterator iterator;
        parseReferrer(intent);
        iterator = PhoenixApplication.getInstance().getInstallReferrerReceivers().iterator();

        // Forward the broadcast to every other registered referrer receiver.
        do
        {
            if(!iterator.hasNext())
                break;
            // Each class is created with its no-argument constructor on every broadcast. Any
            // exception is swallowed, so one failing class does not stop the rest: a failed
            // instantiation, a class that is not a BroadcastReceiver, or an error thrown from its
            // onReceive.
            Class receiverClass = (Class)iterator.next();
            try
            {
                ((BroadcastReceiver)receiverClass.newInstance()).onReceive(context, intent);
            }
            catch(Exception exception) { }
        } while(true);
    }

    private void parseReferrer(Intent intent)
    {
        Map<String, String> referrers = new HashMap<String, String>();
        try
        {
            String referrer = intent.getStringExtra("referrer");
            // A missing or empty extra saves nothing, not even an empty map.
            if(!TextUtils.isEmpty(referrer))
            {
                String pairs[] = referrer.split("&");
                int count = pairs.length;
                int index = 0;
                do
                {
                    if(index >= count)
                        break;
                    String pair = pairs[index];
                    // A pair without '=' is skipped. "k=v=w" keeps only "v" as the value.
                    String keyValue[] = pair.split("=");
                    if(keyValue.length >= 2)
                        referrers.put(URLDecoder.decode(keyValue[0]), URLDecoder.decode(keyValue[1]));
                    index++;
                } while(true);
                // The map is saved even when it is empty, which happens when no pair contains '='.
                Config.saveReferrers(referrers);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public GooglePlayRefReceiver()
    {
    }
}
