/*
 * Groups the two callback interfaces that AudioRecoder calls from its record worker: one gets raw
 * PCM chunks, the other the frames encoded from them.
 */
package com.velsarix.audio;

/**
 * The callbacks that the library's caller hands to AudioRecoder.
 */
public class AudioEngineCallBack
{
  /**
   * Receives each encoded frame, on the record worker thread.
   */
  public interface RecordDataCallBack
  {
    void onRecordDataCallBack(byte[] data, int len);
  }

  /**
   * Receives each raw 16-bit mono PCM chunk before it is encoded, on the record worker thread.
   */
  public interface CaptureDataCallBack
  {
    void onCaptureDataCallBack(byte[] data, int len);
  }
}
