/*
 * Stores database passwords by alias in private shared preferences, encrypted with AES in CBC mode
 * with PKCS7 padding. Keys come from one of two modules: the Android Keystore, used for new writes
 * when it can be opened, or a key derived from the package name and alias. Each stored value
 * records which module encrypted it, along with its IV and ciphertext. Reads and removals
 * therefore pick the matching module no matter which one this instance writes with. Failures are
 * logged and reported as an empty string or false rather than thrown.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.belrazo.isdk.core.MxBinderSDKDB;
import com.belrazo.util.Log;

import java.security.KeyStore;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DefaultBinderSdkLock implements MxBinderSDKDB {
    private final static String LOG_TAG = "DefaultBinderSdkLock";

    private final Context context;
    private final SharedPreferences prefs;
    private final SdkLockModule module;

    public DefaultBinderSdkLock(Context ctx) {
        context = ctx;
        prefs = ctx.getSharedPreferences("isdk_lock", Context.MODE_PRIVATE);

        // Any exception while opening the Keystore falls back to the package key module for all
        // writes by this instance.
        SdkLockModule hw = null;
        try {
            hw = new KeyStoreModule();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hw == null) {
            hw = new PackageKeyModule(ctx);
        }
        module = hw;
    }

    @Override
    public String GetDBPassFromKeyChain(String str) {
        String ret = "";
        // The do/while(false) block lets each failed check break straight to the shared logging
        // and the return of "".
        do {
            if (TextUtils.isEmpty(str)) {
                Log.d(LOG_TAG, "get cipher(alias={}) failed: empty key.", str);
                break;
            }

            String cipher = prefs.getString(str, null);

            if (TextUtils.isEmpty(cipher)) {
                Log.d(LOG_TAG, "get cipher(alias={}) failed: no cipher stored.", str);
                break;
            }

            // The stored value holds the module id under "a", the Base64 IV under "b" and the
            // Base64 ciphertext under "c", as written by SetDBPassToKeyChain.
            Map<String, String> cipherMap = parseMap(cipher);
            String modId = cipherMap.get("a");

            SdkLockModule mod = getModule(modId);

            if (mod == null) {
                Log.d(LOG_TAG, "get cipher(alias={}) failed: no module to decryption.", str);
                break;
            }

            String iv = cipherMap.get("b");
            if (TextUtils.isEmpty(iv)) {
                Log.d(LOG_TAG, "get cipher(alias={}) failed: empty iv stored.", str);
                break;
            }

            String enc = cipherMap.get("c");
            if (TextUtils.isEmpty(enc)) {
                Log.d(LOG_TAG, "get cipher(alias={}) failed: empty value stored.", str);
                break;
            }

            // For the Keystore module, this creates a new key when none exists for the alias;
            // decrypting with such a key throws, and the catch leaves the result empty.
            SecretKey key = mod.getSecretKey(str);
            if (key == null) {
                Log.d(LOG_TAG, "get cipher(alias={}) failed: empty secret key.", str);
                break;
            }

            try {
                Cipher ciph = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // The IV must be the one stored at encryption time; decodeBase64 uses the same
                // flags as encodeBase64.
                ciph.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(decodeBase64(iv)));
                byte[] plainText = ciph.doFinal(decodeBase64(enc));
                ret = new String(plainText, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);

        // The password itself is not logged
        Log.d(LOG_TAG, "GetDBPassFromKeyChain(alias={}): {}", str, TextUtils.isEmpty(ret) ? "empty" : "***");
        return ret;
    }

    /**
     * Maps a stored module id to a new module: "100" gives the package key module and "200" gives
     * the Keystore module. Unknown or null ids, and a Keystore that fails to open, give null.
     */
    private SdkLockModule getModule(String modId) {
        if ("100".equals(modId)) {
            try {
                return new PackageKeyModule(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("200".equals(modId)) {
            try {
                return new KeyStoreModule();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes each entry as key=value followed by a comma, in the map's iteration order, for
     * example "a=200,b=Xy,c=Qz,". No value contains "," or "=", since each is a module id or
     * unpadded Base64.
     */
    private static String serializeMap(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            builder.append(key);
            builder.append("=");
            builder.append(map.get(key));
            builder.append(",");
        }
        return builder.toString();
    }

    /**
     * Splitting drops the trailing empty piece that serializeMap leaves, and any piece that does
     * not split into exactly one key and one value is skipped. Null or empty input gives an empty
     * map.
     */
    private static Map<String, String> parseMap(String s) {
        Map<String, String> ret = new ArrayMap<>();

        if (!TextUtils.isEmpty(s)) {
            String[] splits = s.split(",");
            if (splits.length != 0) {
                for (String kv : splits) {
                    String[] keyVal = kv.split("=");
                    if (keyVal.length != 2) {
                        continue;
                    }
                    ret.put(keyVal[0], keyVal[1]);
                }
            }
        }
        return ret;
    }

    @Override
    public boolean RemoveDBPassFromKeyChain(String str) {
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(str)) {
                Log.d(LOG_TAG, "get cipher(alias={}) failed: empty key.", str);
                break;
            }

            // With nothing stored under the alias, parseMap returns an empty map, no module is
            // found, and the method returns false.
            Map<String, String> cipherMap = parseMap(prefs.getString(str, null));
            String modId = cipherMap.get("a");

            SdkLockModule mod = getModule(modId);

            if (mod == null) {
                Log.d(LOG_TAG, "get cipher(alias={}) failed: no module to decryption.", str);
                break;
            }

            // The stored entry is removed before the key, so the result reflects only whether
            // removing the key succeeded.
            prefs.edit().remove(str).apply();

            ret = mod.removeKey(str);
        } while (false);

        Log.d(LOG_TAG, "RemoveDBPassFromKeyChain(alias={}): {}", str, ret);
        return ret;
    }

    @Override
    public boolean SetDBPassToKeyChain(String alias, String value) {
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(value)) {
                break;
            }

            // Always encrypts with the module chosen in the constructor, whose id is stored next
            // to the ciphertext.
            SecretKey key = module.getSecretKey(alias);
            if (key == null) {
                break;
            }

            try {
                Map<String, String> cipherMap = new ArrayMap<>();
                cipherMap.put("a", module.getModuleId());
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // No IV is passed, so the cipher generates one; it is read back with getIV and
                // stored for decryption.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                cipherMap.put("b", encodeBase64(cipher.getIV()));
                cipherMap.put("c", encodeBase64(cipher.doFinal(value.getBytes("UTF-8"))));
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so ret becomes true before the disk write finishes.
                prefs.edit().putString(alias, serializeMap(cipherMap)).apply();

                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);

        Log.d(LOG_TAG, "SetDBPassToKeyChain(alias={}): {}", alias, ret);
        return ret;
    }

    private static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static byte[] decodeBase64(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private interface SdkLockModule {
        String getModuleId();
        SecretKey getSecretKey(String alias);
        boolean removeKey(String alias);
    }

    private static class PackageKeyModule implements SdkLockModule {
        private final String packageName;

        PackageKeyModule(Context ctx) {
            packageName = ctx.getPackageName();
        }

        @Override
        public String getModuleId() {
            return "100";
        }

        @Override
        public SecretKey getSecretKey(String alias) {
            // Repeats packageName plus alias until it has at least 16 characters, then keeps the
            // first 16 as the key bytes. Example: "com.x" + "db" has 7 characters, doubles to 14
            // and then 28, and is cut to 16.
            String key = packageName + alias;
            while (key.length() < 16) {
                key = key + key;
            }
            key = key.substring(0, 16);
            return new SecretKeySpec(key.getBytes(), "AES");
        }

        @Override
        public boolean removeKey(String alias) {
            // This module stores nothing, so there is nothing to delete.
            return true;
        }
    }

    private static class KeyStoreModule implements SdkLockModule {

        private final KeyStore keyStore;

        KeyStoreModule() throws Exception {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with null opens the Android Keystore; a failure here makes the constructor
            // throw.
            keyStore.load(null);
        }

        private SecretKey createKey(String alias) {
            SecretKey ret = null;
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // The key is generated inside the Keystore under the alias and limited to CBC with
                // PKCS7 padding, matching the cipher used for encryption and decryption.
                keyGenerator.init(new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                ret = keyGenerator.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public String getModuleId() {
            return "200";
        }

        @Override
        public SecretKey getSecretKey(String alias) {
            SecretKey ret = null;

            try {
                // A missing alias gives null; an entry of another type makes the cast throw, which
                // is caught and also leads to a new key being created.
                KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null);
                if (entry != null) {
                    ret = entry.getSecretKey();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ret == null) {
                ret = createKey(alias);
            }
            return ret;
        }

        @Override
        public boolean removeKey(String alias) {
            try {
                keyStore.deleteEntry(alias);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
