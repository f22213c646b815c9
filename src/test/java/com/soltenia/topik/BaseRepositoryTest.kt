package com.soltenia.topik

import com.soltenia.topik.base.BaseRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.IOException

/** Every job's error branch reads a failed request as a response with res 0 and the error's message. */
class BaseRepositoryTest {
    @Test
    fun aFailedCallComesBackAsResZeroWithItsMessage() = runBlocking {
        // The block throws instead of returning, so the response comes from apiCall's error
        // branch.
        val response = BaseRepository().apiCall<String> { throw IOException("timeout") }
        assertEquals(0 to "timeout", response.res to response.err)
    }
}
