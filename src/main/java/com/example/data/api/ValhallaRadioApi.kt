/*
 * The catalog endpoints of the listen.example radio server, all under api/radio/. Every call is a
 * suspend function, so an HTTP error status arrives as a thrown HttpException.
 */
package com.example.data.api

import com.example.data.model.ArchiveSearchResponse
import com.example.data.model.ClickStationRequest
import com.example.data.model.CountsResponse
import com.example.data.model.NowPlayingResponse
import com.example.data.model.OdinSearchResponse
import com.example.data.model.RadioStation
import com.example.data.model.ReportStationRequest
import com.example.data.model.SearchFacets
import com.example.data.model.SearchResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit turns each annotated method into an HTTP call; the paths have no leading slash, so they
 * resolve under the base URL's own path.
 */
interface ValhallaRadioApi {

    /**
     * Takes no parameters and returns the whole starter list in one unpaged response.
     */
    @GET("api/radio/starter")
    suspend fun getStarterStations(): List<RadioStation>

    @GET("api/radio/counts")
    suspend fun getCounts(): CountsResponse

    /**
     * Like getCounts, a plain GET whose JSON body the Moshi converter decodes into the return
     * type.
     */
    @GET("api/radio/facets")
    suspend fun getFacets(): SearchFacets

    /** Null parameters are left out of the query string. */
    @GET("api/radio/search")
    suspend fun searchStations(
        @Query("q") query: String?,
        @Query("country") country: String?,
        @Query("countries") countries: String?,
        @Query("genre") genre: String?,
        @Query("tags") tags: String?,
        @Query("hifi") hifi: Int?,
        @Query("state") live: String?,
        @Query("sort") sort: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): SearchResponse

    /**
     * The station parameter is non-null, so it is always sent in the query string.
     */
    @GET("api/radio/now-playing")
    suspend fun getNowPlaying(@Query("station") station: String): NowPlayingResponse

    @GET("api/radio/odin/search")
    suspend fun searchOdin(@Query("q") query: String, @Query("limit") limit: Int): OdinSearchResponse

    /**
     * Same shape as searchOdin: a required query and a result limit, with none of the filters of
     * searchStations.
     */
    @GET("api/radio/archive/search")
    suspend fun searchArchive(@Query("q") query: String, @Query("limit") limit: Int): ArchiveSearchResponse

    /**
     * The request object goes out as a JSON body; with a Unit return, only a failure reaches the
     * caller.
     */
    @POST("api/radio/report")
    suspend fun reportStation(@Body request: ReportStationRequest)

    @POST("api/radio/click")
    suspend fun recordStationClick(@Body request: ClickStationRequest)
}
