/*
 * Stores objects in the private preferences file wk_user. putBean Java-serializes an object,
 * Base64-encodes the bytes and saves the text under the key; getBean reverses that; getclear
 * removes the key. The object and everything it references must be Serializable, otherwise
 * writeObject throws, the error is printed and nothing is saved. A stored value that no longer
 * deserializes yields null, the same result as a missing key.
 */
package com.solrinex.wk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以序列化方式把对象存进 SharedPreferences
 */
public class SharePreferencesUser {
    private static final String FILE_NAME = "wk_user";

    public static void putBean(Context context, String key, Object obj) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.close();
            String value = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            // commit writes synchronously, blocking until the preferences are written.
            getSp(context).edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getBean(Context context, String key) {
        String value = getSp(context).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            // Callers get a plain Object and must cast it to the stored type themselves.
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void getclear(Context context, String key) {
        getSp(context).edit().remove(key).commit();
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
