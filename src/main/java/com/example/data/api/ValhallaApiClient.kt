/*
 * The one network stack of the app: a Moshi instance, an OkHttp client and the Retrofit catalog
 * API, all built on first use. The server address is the JVM system property valhalla.baseUrl,
 * read once when the client is first built, with https://listen.example/ when it is not set.
 * While signed in, every request carries the session token of ValhallaAuth.
 */
package com.example.data.api

import com.example.data.auth.ValhallaAuth
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ValhallaApiClient {

    /** Server address, with a trailing slash. */
    val baseUrl: String by lazy {
        System.getProperty("valhalla.baseUrl")?.takeIf { it.isNotBlank() }
            ?.let { if (it.endsWith("/")) it else "$it/" } ?: ValhallaAuth.DEFAULT_BASE_URL
    }

    /** @JsonClass types use the *JsonAdapter files in data/model; the rest go through reflection. */
    val moshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = ValhallaAuth.token()
                val request = if (token == null) chain.request() else chain.request().newBuilder()
                    .header("Authorization", "Bearer $token")
                    .build()
                chain.proceed(request)
            }
            .build()
    }

    val api: ValhallaRadioApi by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ValhallaRadioApi::class.java)
    }
}
