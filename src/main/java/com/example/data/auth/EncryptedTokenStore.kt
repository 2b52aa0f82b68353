/*
 * Keeps the sign-in token and the stored profile in the app's private storage, each encrypted with
 * AES-GCM. The 256-bit key is made on first use and kept in an app-private file, because the
 * Android Keystore does not run everywhere the app does (Robolectric among them). Writing null
 * removes an entry; an entry that cannot be decrypted reads as null.
 */
package com.example.data.auth

import android.content.Context
import android.util.Base64
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class EncryptedTokenStore(context: Context) {

    private val prefs = context.getSharedPreferences("valhalla_auth", Context.MODE_PRIVATE)
    private val keyFile = File(context.noBackupFilesDir, "valhalla_auth.key")

    fun readToken(): String? = read(KEY_TOKEN)

    fun readProfile(): String? = read(KEY_PROFILE)

    fun writeToken(token: String?) = write(KEY_TOKEN, token)

    fun writeProfile(profile: String?) = write(KEY_PROFILE, profile)

    private fun read(name: String): String? {
        val stored = prefs.getString(name, null) ?: return null
        return runCatching {
            val bytes = Base64.decode(stored, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, bytes, 0, IV_BYTES))
            String(cipher.doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES), Charsets.UTF_8)
        }.getOrNull()
    }

    private fun write(name: String, value: String?) {
        if (value == null) {
            prefs.edit().remove(name).commit()
            return
        }
        val iv = ByteArray(IV_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(128, iv))
        val sealed = iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        prefs.edit().putString(name, Base64.encodeToString(sealed, Base64.NO_WRAP)).commit()
    }

    @Synchronized
    private fun key(): SecretKey {
        if (keyFile.length() == 32L) return SecretKeySpec(keyFile.readBytes(), "AES")
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        keyFile.parentFile?.mkdirs()
        keyFile.writeBytes(key.encoded)
        return key
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_BYTES = 12
        const val KEY_TOKEN = "token"
        const val KEY_PROFILE = "profile"
    }
}
