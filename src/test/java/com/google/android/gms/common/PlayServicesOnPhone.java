package com.google.android.gms.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

/**
 * Google Play services and the Play Store installed as on a phone, so that GoogleApiAvailability
 * finds them available: system apps, signed with the first of the Google certificates the library
 * checks a package against, at the version the library requires.
 */
public final class PlayServicesOnPhone {
    private PlayServicesOnPhone() {
    }

    public static void install(Context context) {
        Signature google = new Signature(zzm.zza[0].zzf());
        for (String name : new String[]{GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE, GooglePlayServicesUtilLight.GOOGLE_PLAY_STORE_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            info.applicationInfo.enabled = true;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }
}
