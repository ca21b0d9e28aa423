/*
 * Replays a PCM file through AudioRecoder under Robolectric and writes each encoded frame to an
 * output file. In record mode the shadow microphone hands out the file's bytes; in push mode the
 * bytes go in through inputRecordData in 4096-byte pieces. Both callbacks update volatile counters
 * from the worker thread. The test thread polls those counters to decide when the input is used
 * up, then stops, closes and prints each call's return and the totals.
 */
package com.velsarix.audio;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Records a raw 16-bit little-endian mono PCM file and writes the encoded frames to another file.
 * Robolectric stands in for Android: the host's part is only to play the file as the microphone.
 * Run by the README's command: -Din=FILE -Dout=FILE -Drate=8000 -Dtype=0 -Dmode=record|push
 */
@RunWith(RobolectricTestRunner.class)
public class RecordExample {

  /**
   * Written by the worker's callbacks and read by the test thread.
   */
  private volatile int mCaptured = 0;
  private volatile int mCapturedBytes = 0;
  private volatile int mFrames = 0;

  private static void print(String call, int ret) {
    System.out.println(call + " -> " + ret);
  }

  @Test
  public void run() throws Exception {
    final byte[] pcm = Files.readAllBytes(Paths.get(System.getProperty("in")));
    final FileOutputStream out = new FileOutputStream(System.getProperty("out"));
    // A one-element array, so the anonymous source can advance it, since a captured local must be
    // effectively final.
    final int[] played = {0};

    // The host's part: the file is the microphone, and silence after its end.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        // Once the file is used up, len is 0.
        int len = Math.min(size, pcm.length - played[0]);
        System.arraycopy(pcm, played[0], data, offset, len);
        played[0] += len;
        return len;
      }
    });

    AudioCodecParam param = new AudioCodecParam();
    param.nSampleRate = Integer.parseInt(System.getProperty("rate", "8000"));
    param.nCodecType = Integer.parseInt(System.getProperty("type", "0"));
    AudioRecoder recoder = new AudioRecoder(new AudioCodec());
    recoder.setAudioPlayParam(param);
    recoder.setAudioDataCallBack(new AudioEngineCallBack.CaptureDataCallBack() {
      @Override
      public void onCaptureDataCallBack(byte[] data, int len) {
        mCaptured++;
        mCapturedBytes += len;
      }
    });
    recoder.setAudioDataCallBack(new AudioEngineCallBack.RecordDataCallBack() {
      @Override
      public void onRecordDataCallBack(byte[] data, int len) {
        mFrames++;
        try {
          out.write(data, 0, len);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    if ("push".equals(System.getProperty("mode", "record"))) {
      for (int off = 0; off < pcm.length; off += 4096) {
        // The last piece takes what is left, so a 10000-byte file goes in as 4096, 4096 and 1808.
        int len = Math.min(4096, pcm.length - off);
        print("inputRecordData",
            recoder.inputRecordData(java.util.Arrays.copyOfRange(pcm, off, off + len), len));
      }
    } else {
      print("startRecord", recoder.startRecord(param.nCodecType));
    }

    // Wait until the file has gone through, less a tail shorter than a frame.
    long deadline = System.currentTimeMillis() + 60000;
    // Starting at -1 forces one 200 ms wait; the loop ends when a 200 ms interval adds no captured
    // bytes, or after 60 s.
    int last = -1;
    while (System.currentTimeMillis() < deadline && last != mCapturedBytes) {
      last = mCapturedBytes;
      Thread.sleep(200);
    }
    print("stopRecord", recoder.stopRecord());
    print("closeRecord", recoder.closeRecord());
    // Closed only after closeRecord, so frame writes have finished.
    out.close();
    System.out.println("capture callback: " + mCaptured + " chunks, " + mCapturedBytes + " bytes");
    // The size is read from disk after the stream is closed.
    System.out.println("record callback: " + mFrames + " frames, "
        + Files.size(Paths.get(System.getProperty("out"))) + " bytes");
  }
}
