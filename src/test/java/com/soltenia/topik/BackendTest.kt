package com.soltenia.topik

import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.repository.LoginRepository
import com.soltenia.topik.repository.MainRepository
import com.soltenia.topik.repository.WordRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's repositories against the stand-in backend: login, expiry and a book purchase. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    private val server = Backend.server

    @Test
    fun loginTakesOnlyTheIssuedCode() = runBlocking {
        val login = LoginRepository()
        assertEquals(1, login.sendPhoneCode("13700000001").res)
        val code = server.lastCode("13700000001")!!
        val wrong = login.loginByPhoneCode("13700000001", if (code == "0000") "1111" else "0000")
        assertNotEquals(1, wrong.res)
        assertEquals("验证码错误", wrong.err)
        val right = login.loginByPhoneCode("13700000001", code)
        assertEquals(1, right.res)

        val info = MainRepository().userInfo(mapOf("api_access_token" to right.data.token))
        assertEquals("13700000001", info.data.phone)
        assertEquals(-1, MainRepository().userInfo(mapOf("api_access_token" to "expired")).res)
    }

    @Test
    fun buyingABookChangesWhatTheShopSaysIsOwned() = runBlocking {
        val token = Backend.login("13700000002")
        val words = WordRepository()
        val map = mapOf(TopikAndroid.tokenName to token, "pageSize" to "15", "pageIndex" to "1")
        val books = words.allBooks(map).data
        val free = books.first { it.price == "0.00" }
        val priced = books.first { it.price != "0.00" }
        assertEquals(0, free.is_my)

        assertEquals(1, words.buyBooks(mapOf("api_access_token" to token, "book_id" to "${free.id}")).res)
        assertNotEquals(1, words.buyBooks(mapOf("api_access_token" to token, "book_id" to "${priced.id}")).res)
        assertEquals(listOf(1, 0), words.allBooks(map).data.filter { it.id == free.id || it.id == priced.id }.map { it.is_my })

        // Beans come only from an order the billing stand-in leaves unpaid until the test pays it.
        val goods = words.getPaySize(mapOf("api_access_token" to token, "isAndroid" to "1")).data
        val order = words.getPayOrderInfo(mapOf("api_access_token" to token, "cashGoodsId" to goods.last().id)).data
        assertEquals("0.00", words.userInfo(mapOf("api_access_token" to token)).data.cash)
        server.markPaid(order.prepayid)
        assertEquals(1, words.buyBooks(mapOf("api_access_token" to token, "book_id" to "${priced.id}")).res)
        assertEquals(1, words.allBooks(map).data.first { it.id == priced.id }.is_my)
    }
}
