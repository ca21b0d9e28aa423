/*
 * Checks AudioCodec on its own: mu-law output against hand-traced G.711 bytes and the one-frame
 * flag, Opus packets decoded back with Concentus around a bitrate drop, and a refused codec type
 * and frame rate.
 */
package com.velsarix.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.github.jaredmdobson.concentus.OpusDecoder;
import org.junit.Test;

public class AudioCodecTest {

  private final AudioCodec mCodec = new AudioCodec();

  /** A 440 Hz tone of 16-bit little-endian samples. */
  private static byte[] tone(int samples, int rate) {
    byte[] pcm = new byte[samples * 2];
    for (int i = 0; i < samples; i++) {
      // Amplitude 8000 stays inside 16 bits; the low byte followed by the shifted high byte gives
      // little-endian order.
      int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
      pcm[2 * i] = (byte) v;
      pcm[2 * i + 1] = (byte) (v >> 8);
    }
    return pcm;
  }

  @Test
  public void muLawEncodesOneByteASampleWithTheG711Values() {
    assertEquals(ErrorCode.AUDIOENGINE_OK, mCodec.openAudioEncoder(0));
    byte[] out = new byte[4];
    assertEquals(ErrorCode.AUDIOENGINE_E_NEEDDATA, mCodec.encodeAudioData(out));
    // Samples 0, 1000, -1000 and -32768; the last clips to the top magnitude with the sign bit
    // set, and inverting every bit gives 0x00.
    byte[] pcm = {0, 0, (byte) 0xE8, 0x03, 0x18, (byte) 0xFC, 0, (byte) 0x80};
    assertEquals(ErrorCode.AUDIOENGINE_OK, mCodec.preAudioData(pcm, pcm.length));
    assertEquals(4, mCodec.encodeAudioData(out));
    assertEquals((byte) 0xFF, out[0]);
    assertEquals((byte) 0xCE, out[1]);
    assertEquals((byte) 0x4E, out[2]);
    assertEquals((byte) 0x00, out[3]);
    // The one frame was consumed by the earlier encode.
    assertEquals(ErrorCode.AUDIOENGINE_E_NEEDDATA, mCodec.encodeAudioData(out));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mCodec.preAudioData(pcm, pcm.length));
    // Four samples need four bytes.
    assertEquals(ErrorCode.AUDIOENGINE_E_OVERFLOW, mCodec.encodeAudioData(new byte[3]));
    assertEquals(ErrorCode.AUDIOENGINE_E_SUPPORT, mCodec.changeOutputBitrate(32000));
  }

  @Test
  public void opusPacketDecodesBackToAFrameAndBitrateShrinksIt() throws Exception {
    assertEquals(ErrorCode.AUDIOENGINE_OK, mCodec.openAudioEncoder(9));
    // 160 samples per 10 ms frame make the encoder 16000 Hz, so the decoder uses that rate.
    OpusDecoder decoder = new OpusDecoder(16000, 1);
    byte[] out = new byte[1280];
    short[] decoded = new short[160];
    int[] sizes = new int[2];
    for (int i = 0; i < 20; i++) {
      if (i == 10) {
        // Applied to the existing encoder between frames 10 and 11; sizes[1] sums the ten packets
        // after it.
        assertEquals(ErrorCode.AUDIOENGINE_OK, mCodec.changeOutputBitrate(6000));
      }
      assertEquals(ErrorCode.AUDIOENGINE_OK, mCodec.preAudioData(tone(160, 16000), 320));
      int len = mCodec.encodeAudioData(out);
      assertTrue(len > 0 && len <= 1275);
      // Decoding to 160 samples shows each packet holds one 10 ms frame.
      assertEquals(160, decoder.decode(out, 0, len, decoded, 0, 160, false));
      sizes[i / 10] += len;
    }
    assertTrue(sizes[1] < sizes[0]);
    assertEquals(ErrorCode.AUDIOENGINE_E_PARA, mCodec.changeOutputBitrate(0));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mCodec.preAudioData(tone(160, 16000), 320));
    assertEquals(ErrorCode.AUDIOENGINE_E_OVERFLOW, mCodec.encodeAudioData(new byte[1]));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mCodec.preAudioData(tone(100, 16000), 200));
    // 100 samples at the encoder's 16000 Hz is not an Opus frame size, and the encoder is not
    // rebuilt, so the encode fails.
    assertEquals(ErrorCode.AUDIOENGINE_E_ENCODEFAIL, mCodec.encodeAudioData(out));
  }

  @Test
  public void unsupportedTypeAndNoOpusRateAreRefused() {
    assertEquals(ErrorCode.AUDIOENGINE_E_SUPPORT, mCodec.openAudioEncoder(5));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mCodec.openAudioEncoder(9));
    // 11025 Hz gives 110 samples in 10 ms: no Opus rate.
    assertEquals(ErrorCode.AUDIOENGINE_E_PARA, mCodec.preAudioData(new byte[220], 220));
  }
}
