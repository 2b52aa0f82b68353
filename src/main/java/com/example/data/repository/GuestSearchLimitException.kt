package com.example.data.repository

/** Thrown when a guest has reached the search limit. */
class GuestSearchLimitException : Exception("Guest search limit reached")
