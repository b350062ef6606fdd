/*
 * Registers a test device id with both the MobileAds request configuration and AdSettings, and
 * builds ad requests carrying that id. init must run before adMobRequest, because both read the id
 * that init stores in the shared companion field.
 */
package com.wa.utility.utils

import android.content.Context
import com.facebook.ads.AdSettings
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.security.DigestInputStream
import java.security.MessageDigest

/**
 * AdUtils class holds the test device id used for ad requests
 */
class AdUtils {

    companion object {
        /**
         * Shared state: written by init, read by adMobRequest.
         */
        private var testDeviceId: String = ""

        fun init(context: Context) {
            testDeviceId = generateTestId(context)

            AppLogger.d("AdUtils", "init: $testDeviceId")

            // Copies the current global configuration and replaces only the test device list, so
            // other settings already set are kept.
            MobileAds.setRequestConfiguration(
                MobileAds.getRequestConfiguration()
                    .toBuilder()
                    .setTestDeviceIds(listOf(testDeviceId))
                    .build()
            )

            AdSettings.addTestDevice(testDeviceId)
        }

        private fun generateTestId(context: Context): String = ""

        private fun getMd5String(
            byteArray: ByteArray,
            offset: Int = 0,
            length: Int = byteArray.size
        ): String {
            // Any exception, such as an offset or length outside the array, yields an empty string
            // instead of propagating.
            return try {
                val buffer = ByteArray(8192)
                val m = MessageDigest.getInstance("MD5")
                // Reading the DigestInputStream to the end feeds every byte of the
                // offset..offset+length window into m; the buffer contents themselves are
                // discarded.
                ByteArrayInputStream(byteArray, offset, length).use { byteArrayInputStream ->
                    DigestInputStream(byteArrayInputStream, m).use { digestInputStream ->
                        while (digestInputStream.read(buffer) != -1){
                            /* read stream */
                        }
                    }
                }

                // Signum 1 keeps the number non-negative, but toString(16) drops leading zeros, so
                // a digest whose first byte is 0x0f prints only 31 digits.
                var result = BigInteger(1, m.digest()).toString(16)
                // Left-pads to the 32 hex digits of a 16-byte digest, turning that 31-digit "f3…"
                // into "0f3…".
                while (result.length < 32) {
                    result = "0$result"
                }
                result
            } catch (ex: Exception) {
                ""
            }
        }

        /**
         * Reads testDeviceId at call time, so a request built before init carries the field's
         * initial value.
         */
        fun adMobRequest(): AdRequest = AdRequest.Builder()
            .addTestDevice(testDeviceId)
            .build()
    }
}
