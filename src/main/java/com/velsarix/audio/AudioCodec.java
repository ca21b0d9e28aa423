/*
 * Turns PCM frames into G.711 mu-law bytes or Opus packets in two steps. preAudioData unpacks the
 * bytes into a reusable short buffer and raises a one-frame flag. encodeAudioData consumes that
 * flag and writes the encoded result. openAudioEncoder picks the codec and drops the Opus encoder,
 * the stored bitrate and any waiting frame. preAudioData builds the Opus encoder only when it is
 * first needed, so a bitrate set by changeOutputBitrate before then is kept and applied when the
 * encoder is made.
 */
package com.velsarix.audio;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

/**
 * Encodes frames of 16-bit little-endian mono PCM for AudioRecoder. Type 0 is G.711 mu-law, one
 * byte a sample at any rate. Type 9 is Opus; the encoder is made on the first frame, whose length
 * gives its rate, since AudioRecoder hands type 9 frames of 10 ms.
 */
public class AudioCodec
{
  private final int CODEC_TYPE_G711U = 0;
  private final int CODEC_TYPE_OPUS  = 9;
  /**
   * An Opus packet is at most 1275 bytes.
   */
  private final int OPUS_MAX_PACKET  = 1275;

  private int         mCodecType   = CODEC_TYPE_G711U;
  private OpusEncoder mOpusEncoder = null;
  private int         mBitrate     = 0;

  private byte[]  mPacket   = new byte[OPUS_MAX_PACKET];
  private short[] mFrame    = new short[0];
  /**
   * mFrame only grows; mFrameLen, not its length, counts the samples of the current frame.
   */
  private int     mFrameLen = 0;
  private boolean mbHasFrame = false;

  /**
   * Opens the encoder for a codec type, dropping any earlier encoder and waiting frame.
   * @param nCodecType 0: G.711 mu-law, 9: Opus
   * @return 错误码，0：成功，非0：失败
   */
  public int openAudioEncoder(int nCodecType)
  {
    if(nCodecType != CODEC_TYPE_G711U && nCodecType != CODEC_TYPE_OPUS)
    {
      return ErrorCode.AUDIOENGINE_E_SUPPORT;
    }
    mCodecType = nCodecType;
    mOpusEncoder = null;
    mBitrate = 0;
    mbHasFrame = false;
    return ErrorCode.AUDIOENGINE_OK;
  }

  /**
   * Takes one frame of 16-bit little-endian mono PCM for the next encodeAudioData.
   * @return 错误码，0：成功，非0：失败
   */
  public int preAudioData(byte[] data, int len)
  {
    if(data == null || len < 2 || len > data.length)
    {
      return ErrorCode.AUDIOENGINE_E_PARA;
    }
    // An odd trailing byte is dropped.
    mFrameLen = len / 2;
    if(mFrame.length < mFrameLen)
    {
      mFrame = new short[mFrameLen];
    }
    for(int i = 0; i < mFrameLen; i++)
    {
      // Only the low byte is masked, so the high byte carries the sign: E8 03 gives 1000, and 18
      // FC gives -1000.
      mFrame[i] = (short)((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
    }

    if(mCodecType == CODEC_TYPE_OPUS && mOpusEncoder == null)
    {
      try {
        // Frames are 10 ms, so 160 samples give 16000 Hz; 110 samples give 11000 Hz, which the
        // constructor rejects and which is returned as E_PARA.
        mOpusEncoder = new OpusEncoder(mFrameLen * 100, 1, OpusApplication.OPUS_APPLICATION_VOIP);
      } catch (Exception e) {
        return ErrorCode.AUDIOENGINE_E_PARA;
      }
      if(mBitrate > 0)
      {
        mOpusEncoder.setBitrate(mBitrate);
      }
    }
    mbHasFrame = true;
    return ErrorCode.AUDIOENGINE_OK;
  }

  /**
   * Encodes the frame taken last.
   * @param out receives the encoded frame
   * @return its length in bytes, or an error code
   */
  public int encodeAudioData(byte[] out)
  {
    if(!mbHasFrame)
    {
      return ErrorCode.AUDIOENGINE_E_NEEDDATA;
    }
    // Cleared first, so a frame that fails or overflows is still consumed.
    mbHasFrame = false;

    if(mCodecType == CODEC_TYPE_OPUS)
    {
      int nLen;
      try {
        // Encoded into mPacket first, so its size can be checked against out before anything is
        // copied.
        nLen = mOpusEncoder.encode(mFrame, 0, mFrameLen, mPacket, 0, mPacket.length);
      } catch (Exception e) {
        return ErrorCode.AUDIOENGINE_E_ENCODEFAIL;
      }
      if(nLen > out.length)
      {
        return ErrorCode.AUDIOENGINE_E_OVERFLOW;
      }
      System.arraycopy(mPacket, 0, out, 0, nLen);
      return nLen;
    }

    if(mFrameLen > out.length)
    {
      return ErrorCode.AUDIOENGINE_E_OVERFLOW;
    }
    for(int i = 0; i < mFrameLen; i++)
    {
      out[i] = linearToMuLaw(mFrame[i]);
    }
    return mFrameLen;
  }

  /**
   * Sets the output bitrate of a codec with a variable bitrate, for the next frames.
   * @param nBitrate bits a second
   * @return 错误码，0：成功，非0：失败
   */
  public int changeOutputBitrate(int nBitrate)
  {
    if(mCodecType != CODEC_TYPE_OPUS)
    {
      return ErrorCode.AUDIOENGINE_E_SUPPORT;
    }
    if(nBitrate <= 0)
    {
      return ErrorCode.AUDIOENGINE_E_PARA;
    }
    // Kept for an encoder that preAudioData builds later.
    mBitrate = nBitrate;
    if(mOpusEncoder != null)
    {
      mOpusEncoder.setBitrate(nBitrate);
    }
    return ErrorCode.AUDIOENGINE_OK;
  }

  /**
   * G.711 mu-law: bias the magnitude, find its segment, keep four mantissa bits, invert.
   */
  private static byte linearToMuLaw(short sample)
  {
    int sign = (sample >> 8) & 0x80;
    // The int-widened abs turns -32768 into 32768; clipping at 32635 keeps the biased value within
    // 32767.
    int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
    int exponent = 7;
    // For 1000: 1000 + 0x84 = 0x46C, whose top bit is bit 10, so exponent 3; mantissa (1132 >> 6)
    // & 15 = 1, and ~0x31 gives 0xCE.
    for(int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1)
    {
      exponent--;
    }
    int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
    return (byte)~(sign | (exponent << 4) | mantissa);
  }
}
