/*
 * Exercises the two SLIP frame decoders with input split across chunks at the awkward points:
 * right after an escaped 0xDB escape byte, and right after a lone frame-start byte, where the next
 * chunk begins with 0xDC that must be taken as data.
 */
package lockmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CommandBuilderTest {

    @Test
    public void aFrameSplitAfterAnEscapedEscapeByteDecodesWhole() throws Exception {
        byte[] key = "1234567890ABCDEF".getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(BleConfig.aesIv));
        // Encrypting sixteen zero bytes yields the first keystream block, so XOR with it chooses
        // plaintext bytes whose ciphertext comes out as the wanted values.
        byte[] keystream = cipher.doFinal(new byte[16]);
        // The encrypted frame holds a data byte 0xDB, sent as DB DD, and then a data byte 0xDC
        byte[] plain = {'A', (byte) (0xDB ^ keystream[1]), (byte) (0xDC ^ keystream[2]), 'B'};
        byte[] frame = CommandBuilder.encodeFrame(plain, key);
        int split = 0;
        // Scans the encoded frame for the escaped DB DD followed by the plain DC.
        while (!(frame[split] == (byte) 0xDB && frame[split + 1] == (byte) 0xDD && frame[split + 2] == (byte) 0xDC)) {
            split++;
        }
        // Splitting after DD makes the second chunk start with 0xDC, which a decoder that forgot
        // the escape was complete would read as an escaped frame end.
        split += 2;

        // The decoder keeps its state in static fields, so it is reset by reflection before the
        // first chunk.
        ReflectionHelpers.setStaticField(CommandBuilder.class, "freshDecode", true);
        // false means the frame is not complete yet; true from the second chunk means it ended and
        // decryptBytes can return the plaintext.
        assertFalse(CommandBuilder.slipDecode(Arrays.copyOfRange(frame, 0, split)));
        assertTrue(CommandBuilder.slipDecode(Arrays.copyOfRange(frame, split, frame.length)));
        assertArrayEquals(plain, CommandBuilder.decryptBytes(key));
    }

    @Test
    public void theTextProtocolsDecoderJoinsChunksAfterAnEscapedEscapeOrABareFrameStart() {
        CommandCodec.resetReady();
        assertFalse(CommandCodec.slipDecodeFrame(new byte[]{(byte) 0xC0, 'A', (byte) 0xDB, (byte) 0xDD}));
        assertTrue(CommandCodec.slipDecodeFrame(new byte[]{(byte) 0xDC, 'B', (byte) 0xC0}));
        // The expected characters are built by casting signed bytes to char, so each carries the
        // sign extension.
        assertEquals("A" + (char) (byte) 0xDB + (char) (byte) 0xDC + "B", CommandCodec.getDecodedString(null, true));

        // A chunk holding only the frame-start byte must leave the decoder expecting data, so the
        // following 0xDC is data too.
        assertFalse(CommandCodec.slipDecodeFrame(new byte[]{(byte) 0xC0}));
        assertTrue(CommandCodec.slipDecodeFrame(new byte[]{(byte) 0xDC, 'B', (byte) 0xC0}));
        assertEquals("" + (char) (byte) 0xDC + "B", CommandCodec.getDecodedString(null, true));
    }
}
