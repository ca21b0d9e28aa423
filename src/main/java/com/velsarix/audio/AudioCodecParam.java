/*
 * Defaults give 8000 Hz capture encoded as G.711 mu-law, codec type 0.
 */
package com.velsarix.audio;

/**
 * Capture parameters that AudioRecoder.setAudioPlayParam reads.
 */
public class AudioCodecParam
{
  public int nSampleRate = 8000;
  public int nCodecType = 0;
}
