/*
 * Unit tests of the library's utilities with no app started: the binding handshake through the
 * Cmd30 to Cmd38 and CmdAB payloads, CRC32 and byte order, QR code content, header packing, gzip,
 * the two wrapping counters and MAC formatting. The handshake test feeds each parser payloads
 * built as the device would build them. It checks that a wrong key or a shortened signature yields
 * null, and finally that no decrypted value reaches the log.
 */
package com.telbevan.eyecontrol

import com.telbevan.library.utils.AESUtils
import com.telbevan.library.utils.BindUtils
import com.telbevan.library.utils.CRC32Utils
import com.telbevan.library.utils.EndianUtils
import com.telbevan.library.utils.GzipUtil
import com.telbevan.library.utils.HeaderUtils
import com.telbevan.library.utils.MacUtils
import com.telbevan.library.utils.MsgIDUtils
import com.telbevan.library.utils.PlayLoadUtils
import com.telbevan.library.utils.QrCodeUtils
import com.telbevan.library.utils.SHA256Utils
import com.telbevan.library.utils.TransactionIDUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowLog

// The library needs no app: LazyLoad.ON keeps MainApplication (and SoLoader) from starting.
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class LibraryTest {
    private val secret = "00112233445566778899AABBCCDDEEFF"
    private val iv = "3132336171776564232a242128346a75"

    // What the device sends: AES-128-CBC over value + CRC32 of value.
    private fun deviceSends(value: String, key: String) =
        AESUtils.aes128CBCEncryptHEX(value + CRC32Utils.crc32(value, true), "UTF-8", key, iv)!!

    @Test
    fun bindingHandshake() {
        val cmd30 = PlayLoadUtils.getCmd30PlayLoad(secret)!!
        // Cmd30 is 96 uppercase hex digits: the first 32 are read as R1 and the remaining 64 must
        // check as its signature.
        assertTrue(cmd30, cmd30.matches(Regex("[0-9A-F]{96}")))
        val r1 = cmd30.substring(0, 32)
        assertTrue(BindUtils.checkR2AndR2Sign(r1, secret, cmd30.substring(32)))

        val r2 = "0F1E2D3C4B5A69788796A5B4C3D2E1F0"
        val r2Sign = SHA256Utils.getSha256HexEncrypt(r2 + secret, true)!!
        assertArrayEquals(arrayOf(r2, r2Sign), PlayLoadUtils.parseCmd31PlayLoad(r2 + r2Sign))
        // Dropping one digit of the signature makes the parse return null.
        assertNull(PlayLoadUtils.parseCmd31PlayLoad(r2 + r2Sign.substring(1)))

        // Only element 0 of createK1AndK2's result is used below, as K1.
        val k1 = BindUtils.createK1AndK2(r1, r2, secret)[0]!!
        val r3 = "a5a5a5a5000000001234567890abcdef"
        val cmd35 = deviceSends(r3, k1)
        assertEquals(r3, PlayLoadUtils.parseCmd35PlayLoad(cmd35, k1))
        // Decrypting with a different key must yield null, which the CRC32 appended by deviceSends
        // lets the parser detect.
        assertNull(PlayLoadUtils.parseCmd35PlayLoad(cmd35, "000102030405060708090A0B0C0D0E0F"))

        val sessionKey = BindUtils.createSessionKey(r3, k1)!!
        val onlineSign = BindUtils.getOnLineSign("0A0B", "A1B2C3D4E5F6", "65F0A1B2", secret)!!
        val flagAndSign = PlayLoadUtils.parseCmd38PlayLoad(deviceSends("01$onlineSign", sessionKey), sessionKey)!!
        assertEquals("01", flagAndSign[0])
        // uppercase() lets the parsed signature come back in either case.
        assertEquals(onlineSign, flagAndSign[1].uppercase())

        val cmdAB = PlayLoadUtils.getCmdABPlayLoad("01", "0012", "01", 1, 2, "abcd", sessionKey)
        assertEquals("011200000100010002ABCD", cmdAB?.let { PlayLoadUtils.parseCommonPlayLoad(it, sessionKey) }?.uppercase())

        // Cmd37 writes each digit of the timestamp as one byte; its CRC is checked on parsing.
        val cmd37 = PlayLoadUtils.getCmd37PlayLoad("1700000000123", sessionKey)!!
        // The 13 digits give 13 bytes once the CRC is checked and removed: 01, 07, eight times 00,
        // then 01, 02, 03.
        assertEquals("01070000000000000000010203", PlayLoadUtils.parseCommonPlayLoad(cmd37, sessionKey))

        // what was decrypted stays out of the device log
        val report = "011300000200020002C0DE"
        assertEquals(report, PlayLoadUtils.parseCommonPlayLoad(deviceSends(report, sessionKey), sessionKey)?.uppercase())
        val decrypted = listOf(r3, onlineSign, report)
        // Any log message containing one of the decrypted values, in either case, fails the test.
        assertEquals(emptyList<String>(), ShadowLog.getLogs().map { it.msg }.filter { msg -> decrypted.any { msg.contains(it, true) } })
    }

    @Test
    fun crcAndByteOrder() {
        assertEquals("9F68DD00", CRC32Utils.crc32("00AB", true))
        assertEquals("C3B2A1", EndianUtils.big2LittleEndian("A1B2C3"))
        // Both directions reverse byte order, so either call turns A1 B2 C3 into C3 B2 A1.
        assertEquals("C3B2A1", EndianUtils.little2BigEndian("A1B2C3"))
    }

    @Test
    fun qrCodeContent() {
        val qr = QrCodeUtils.getQrCodeMsg("A1B2C3D4E5F6", "0A0B", secret)!!
        val parts = QrCodeUtils.parseQrCode(qr)!!
        assertEquals(listOf("A1B2C3D4E5F6", "0A0B"), parts.take(2))
        assertTrue(parts[2], parts[2].matches(Regex("[0-9A-F]{32}")))
        assertTrue(QrCodeUtils.checkQrCodeCorrect("A1B2C3D4E5F6", "0A0B", secret, qr))
        // Flips only the last character between 0 and 1, so exactly one character differs and the
        // check must fail.
        val altered = qr.dropLast(1) + (if (qr.last() == '0') '1' else '0')
        assertFalse(QrCodeUtils.checkQrCodeCorrect("A1B2C3D4E5F6", "0A0B", secret, altered))
    }

    @Test
    fun headerGzipCountersAndMac() {
        // version 2 -> 010, encrypt 1, msgId 5 -> 0101: 01010101 = 55; total 3 - 1 -> 0010, seq 1 -> 0001: 21; 20 = 14
        assertEquals("55AB2114", HeaderUtils.getHeader(5, 1, 2, "ab", 1, 3, 20))
        // the digit at index 7, 4 = 0100, splits into its first bit and the other three
        assertEquals(listOf("100", "0"), HeaderUtils.parseHeader("55AB211400")!!.toList().take(2))

        val text = "{\"code\":10,\"eyesight\":\"5.0\"} repeated, repeated, repeated"
        assertEquals(text, GzipUtil.decompress(GzipUtil.compress(text)!!))

        // MsgIDUtils wraps after 8: eight calls reach 8 and the ninth returns it to 0.
        val msgId = MsgIDUtils()
        repeat(8) { msgId.execute() }
        assertEquals(8, msgId.TID)
        msgId.execute()
        assertEquals(0, msgId.TID)
        // TransactionIDUtils wraps after 32769: 32769 calls reach 32769 and one more returns it to
        // 0.
        val tid = TransactionIDUtils()
        repeat(32769) { tid.execute() }
        assertEquals(32769, tid.tID)
        tid.execute()
        assertEquals(0, tid.tID)

        assertEquals("A1:B2:C3", MacUtils.formatMac("a1b2c3"))
        // An odd number of hex digits cannot be split into pairs, so formatMac returns null.
        assertNull(MacUtils.formatMac("a1b2c"))
    }
}
