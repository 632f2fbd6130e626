package com.pridalio.android.gamebase.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Utility {
    public static final int NO_RESOURCE = 0;

    /**
     * Check the specified field data from specified class has specified value.
     *
     * @param className a class containing field
     * @param valueToFind a value to find
     * @return true if the value is found, false otherwise
     */
    public static boolean containsFieldValue(final String className, final String valueToFind) {
        return containsFieldValue(className, valueToFind, false);
    }

    public static String getStaticFieldValue(final String className, final String field) {
        return getStaticFieldValue(className, field, true);
    }

    /**
     * Check the specified field data from specified class has specified value.
     *
     * @param className a class containing field
     * @param valueToFind a value to find
     * @param isStatic the field is static
     * @return true if the value is found, false otherwise
     */
    public static boolean containsFieldValue(final String className, final String valueToFind, final Boolean isStatic) {
        // A missing class or failed instantiation yields an empty list, so this returns false
        // rather than throwing.
        List<String> values = getStringFieldValues(className, isStatic);
        return values.contains(valueToFind);
    }

    public static String getKeyHash(final Context context) {
        String keyHash = null;

        try {
            final String TAG = "Utility";
            String packageName = context.getPackageName();
            Logger.d(TAG, "PackageName: " + packageName);
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the digest of the last signature survives the loop; with several signers the
            // earlier hashes are only logged.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT appends a trailing newline, so callers comparing hashes may need
                // to trim it.
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Logger.d(TAG, "KeyHash: " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Null when the package is not found or the digest algorithm is unavailable.
        return keyHash;
    }

    public static int getResourceId(final Context context, final String resourceName, final String defType) {
        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();

        int resourceId = NO_RESOURCE;

        if (resources != null && (!TextUtils.isEmpty(packageName))) {
            // A null name becomes an empty string; getIdentifier returns 0, equal to NO_RESOURCE,
            // when nothing matches.
            resourceId = resources.getIdentifier(resourceName == null ? "" : resourceName, defType, packageName);
        }

        return resourceId;
    }

    /**
     * Get a specified field data from specified class
     *
     * @param className name of the class
     * @param field a field to get value from
     * @param isStatic the field is static
     * @return value of the specified field
     */
    public static String getStaticFieldValue(final String className, final String field, final Boolean isStatic) {
        String value;
        Class<?> clazz;
        Object obj = null;
        final String TAG = "Utility";

        try {
            // get the class & instantiate
            clazz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "ClassNotFoundException : " + className + " : " + e.getMessage());
            return null;
        }

        // Instance fields need an object; for static fields obj stays null, which Field.get
        // accepts.
        if (!isStatic) {
            try {
                obj = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "An error occurred in instantiating new class instance. : " + e.getMessage());
                return null;
            }
        }

        try {
            // getField sees only public fields, including inherited ones.
            Field targetField = clazz.getField(field);
            // A non-String field throws ClassCastException here, which is logged and turns into a
            // null return.
            value = (String)targetField.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "An error occurred casting field to String. : " + e.getMessage());
            return null;
        }

        return value;
    }

    /**
     * Returns null for an unknown id or missing resources instead of throwing.
     */
    public static String getResourceName(final Context context, final int resourceId) {
        final Resources resources = context.getResources();

        if (resources == null) {
            return null;
        }

        String resourceName = null;

        try {
            // Returns only the entry name, without package or type, e.g. "app_name" rather than
            // "com.pkg:string/app_name".
            resourceName = resources.getResourceEntryName(resourceId);
        } catch (Resources.NotFoundException notFoundException) {
            Logger.w("Utility", "Utility.getResourceName() Error : resourceId(" + resourceId + ") is not exist!");
        }

        return resourceName;
    }

    /**
     * Get all String-type fields from specified class
     *
     * @param className name of the class
     * @param isStatic the field is static
     * @return all values of String-type field
     */
    public static List<String> getStringFieldValues(final String className, final Boolean isStatic) {
        List<String> values = new ArrayList<>();
        Class<?> clazz;
        Object obj = null;
        final String TAG = "Utility";

        try {
            clazz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "ClassNotFoundException : " + className + " : " + e.getMessage());
            return values;
        }

        if (!isStatic) {
            try {
                obj = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "An error occurred in instantiating new class instance. : " + e.getMessage());
                return values;
            }
        }

        // Only public fields are scanned; null values are skipped, and a field that fails is
        // logged without aborting the rest.
        for(Field field : clazz.getFields()) {
            // get only String-type field
            if(field.getType() == String.class) {
                try {
                    Field targetField = clazz.getField(field.getName());

                    String value = (String)targetField.get(obj);
                    if(value != null) {
                        values.add(value);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "An error occurred casting field to String. : " + e.getMessage());
                }
            }
        }

        return values;
    }

    /**
     * The URL is not validated; if no activity can handle it, startActivity throws
     * ActivityNotFoundException.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        safeStartActivity(context, intent);
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isNotZero(int number) {
        // True for any nonzero value, e.g. isNotZero(5) is true and isNotZero(0) is false.
        return NO_RESOURCE != number;
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void safeStartActivity(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK on the intent, otherwise
        // startActivity throws.
        context.startActivity(intent);
    }
}
