// Stand-in for the ad service's AdRequest (not served by any registry here): a plain request
// object that carries nothing, since no ad network is reached.
package com.google.android.gms.ads;

public class AdRequest {
}
