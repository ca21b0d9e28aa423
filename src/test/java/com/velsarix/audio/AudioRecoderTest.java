/*
 * Drives AudioRecoder under Robolectric with a shadow microphone whose every sample is 1000,
 * collecting encoded frames and raw PCM chunks from the two callbacks. The tests cover the start,
 * stop and close order and its error codes, and that stop and close wait for the worker. They also
 * cover Opus at a larger capture rate, PCM pushed instead of captured, bitrate changes, source and
 * effect choices, and the PCM file. Private fields are read by reflection to inspect the
 * AudioRecord and effects the recorder holds.
 */
package com.velsarix.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AudioRecoderTest {

  @Rule public TemporaryFolder mTemp = new TemporaryFolder();

  private final AudioRecoder mRecoder = new AudioRecoder(new AudioCodec());
  /**
   * Callbacks run on the worker thread, so the frame list is locked whenever it is written or
   * read.
   */
  private final List<byte[]> mFrames = new ArrayList<>();
  private final ByteArrayOutputStream mCaptured = new ByteArrayOutputStream();

  @Before
  public void setUp() {
    // Clears effects added by an earlier test, so each test starts with none unless it adds them.
    ShadowAudioEffect.reset();
    // The microphone: every sample is 1000, little-endian.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        // Fills whole sample pairs and reports the full size as read.
        for (int i = offset; i + 1 < offset + size; i += 2) {
          data[i] = (byte) 0xE8;
          data[i + 1] = 0x03;
        }
        return size;
      }
    });
    listen();
    mRecoder.setAudioDataCallBack((AudioEngineCallBack.CaptureDataCallBack) (data, len) -> {
      synchronized (mCaptured) {
        mCaptured.write(data, 0, len);
      }
    });
  }

  @After
  public void tearDown() {
    // Its result is not checked, since some tests have closed already.
    mRecoder.closeRecord();
  }

  /**
   * The recorder or an effect that AudioRecoder holds; Robolectric on SDK 35 lists no effect.
   */
  @SuppressWarnings("unchecked")
  private <T> T field(String name) throws Exception {
    java.lang.reflect.Field field = AudioRecoder.class.getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(mRecoder);
  }

  private void listen() {
    mRecoder.setAudioDataCallBack((AudioEngineCallBack.RecordDataCallBack) (data, len) -> {
      synchronized (mFrames) {
        // Keeps only the first len bytes as the frame.
        mFrames.add(java.util.Arrays.copyOf(data, len));
      }
    });
  }

  private void setParam(int rate, int type) {
    AudioCodecParam param = new AudioCodecParam();
    param.nSampleRate = rate;
    param.nCodecType = type;
    // Takes effect at the next start; the Opus test below sees the new rate on the new recorder.
    mRecoder.setAudioPlayParam(param);
  }

  private int frames() {
    synchronized (mFrames) {
      return mFrames.size();
    }
  }

  private void awaitFrames(int count) throws InterruptedException {
    // Polls every 2 ms for up to 5 s, then asserts, so a timeout fails with the count reached.
    long deadline = System.currentTimeMillis() + 5000;
    while (frames() < count && System.currentTimeMillis() < deadline) {
      Thread.sleep(2);
    }
    assertTrue("frames: " + frames(), frames() >= count);
  }

  private static void addEffect(java.util.UUID type) {
    // Lists an effect of this type on the shadow, so the recorder can create one for its session.
    ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(),
        java.util.UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "effect", "test"));
  }

  @Test
  public void recordsMuLawFramesAndRawChunks() throws Exception {
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.startRecord(0));
    awaitFrames(3);
    // A second start while recording is refused.
    assertEquals(ErrorCode.AUDIOENGINE_E_CALLORDER, mRecoder.startRecord(0));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.stopRecord());
    byte[] frame = mFrames.get(0);
    // Default 8000 Hz mu-law makes 160 one-byte samples per frame from 320 PCM bytes; 0xCE is
    // mu-law of 1000.
    assertEquals(160, frame.length);
    assertEquals((byte) 0xCE, frame[0]);
    byte[] pcm = mCaptured.toByteArray();
    assertEquals(0, pcm.length % 320);
    // Each 320-byte raw chunk matches one frame.
    assertEquals(frames() * 320, pcm.length);
    assertEquals(0x03E8, (pcm[0] & 0xFF) | (pcm[1] << 8));
  }

  @Test
  public void noFrameAfterStopReturnsAndFramesResumeOnStart() throws Exception {
    for (int round = 0; round < 50; round++) {
      assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.startRecord(0));
      assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.stopRecord());
      // Frames counted right after stop must not grow in the next 2 ms, so stop returns only once
      // the worker delivers no more.
      int stopped = frames();
      Thread.sleep(2);
      assertEquals("round " + round, stopped, frames());
    }
    // A stop while already stopped is a call-order error.
    assertEquals(ErrorCode.AUDIOENGINE_E_CALLORDER, mRecoder.stopRecord());
    int before = frames();
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.startRecord(0));
    awaitFrames(before + 2);

    // The recorder is lost while paused: that start fails, and the next one builds a new recorder.
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.stopRecord());
    // Releases, out from under AudioRecoder, the recorder it keeps while paused.
    this.<AudioRecord>field("mAudioRecorder").release();
    assertEquals(ErrorCode.AUDIOENGINE_E_CAPTURE, mRecoder.startRecord(0));
    before = frames();
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.startRecord(0));
    awaitFrames(before + 2);
  }

  @Test
  public void closeReleasesAndAStartWithLargerFramesEncodesOpus() throws Exception {
    // An AEC effect makes mAec non-null, so its release can be checked.
    addEffect(AudioEffect.EFFECT_TYPE_AEC);
    setParam(8000, 0);
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.startRecord(0));
    awaitFrames(1);
    AudioRecord record = field("mAudioRecorder");
    AudioEffect aec = field("mAec");
    // Closed while the worker is inside a read: the recorder is kept until the worker has left.
    CountDownLatch reading = new CountDownLatch(1);
    CountDownLatch resume = new CountDownLatch(1);
    // The new source holds the worker inside a read until resume opens.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        reading.countDown();
        try {
          resume.await();
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
        return size;
      }
    });
    reading.await();
    FutureTask<Integer> close = new FutureTask<>(mRecoder::closeRecord);
    new Thread(close).start();
    // Gives closeRecord time to reach the point where it waits for the worker.
    Thread.sleep(200);
    // Read while the worker is still inside the read.
    int state = record.getState();
    resume.countDown();
    assertEquals(AudioRecord.STATE_INITIALIZED, state);
    assertEquals(ErrorCode.AUDIOENGINE_OK, (int) close.get());
    assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
    try {
      // A released AudioEffect throws IllegalStateException when used.
      aec.getEnabled();
      fail("echo canceller not released");
    } catch (IllegalStateException expected) {
    }
    // Nothing is left to close.
    assertEquals(ErrorCode.AUDIOENGINE_E_RESOURCE, mRecoder.closeRecord());

    // 48000 Hz Opus: 10 ms chunks of 480 samples, 960 bytes.
    setParam(48000, 9);
    listen();
    synchronized (mFrames) {
      mFrames.clear();
    }
    mCaptured.reset();
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.startRecord(9));
    awaitFrames(2);
    assertEquals(48000, this.<AudioRecord>field("mAudioRecorder").getSampleRate());
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.closeRecord());
    assertEquals(0, mCaptured.size() % 960);
    // The Opus packet is smaller than the 960-byte raw chunk it came from.
    assertTrue(mFrames.get(0).length < 960);
  }

  @Test
  public void pushedPcmIsEncodedAndMicrophoneIsRefusedAfterwards() throws Exception {
    byte[] pcm = new byte[32000];
    for (int i = 0; i < pcm.length; i++) {
      // A pattern that varies along the buffer, so a reordered or dropped chunk changes the
      // output.
      pcm[i] = (byte) (i * 7 + i / 256);
    }
    assertEquals(ErrorCode.AUDIOENGINE_E_PARA, mRecoder.inputRecordData(pcm, 0));
    // Forty pushes of 800 bytes, which is not a frame size; they come out as 320-byte frames, 100
    // in all.
    for (int off = 0; off < pcm.length; off += 800) {
      assertEquals(ErrorCode.AUDIOENGINE_OK,
          mRecoder.inputRecordData(java.util.Arrays.copyOfRange(pcm, off, off + 800), 800));
    }
    awaitFrames(100);
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.closeRecord());
    // Once PCM has been pushed, the microphone stays refused, even after close.
    assertEquals(ErrorCode.AUDIOENGINE_E_PRECONDITION, mRecoder.startRecord(0));
    // Exactly 100 after close means no partial frame, and capture sees the pushed bytes unchanged
    // and in order.
    assertEquals(100, frames());
    assertArrayEquals(pcm, mCaptured.toByteArray());

    // A push after the close opens the encoder again.
    listen();
    // One 320-byte push makes one more frame.
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.inputRecordData(pcm, 320));
    awaitFrames(101);
  }

  @Test
  public void bitrateIsTakenOnlyWhileRecordingAVariableBitrateCodec() throws Exception {
    // Not recording yet, so this is a call-order error.
    assertEquals(ErrorCode.AUDIOENGINE_E_CALLORDER, mRecoder.changeOutputBitrate(16000));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.startRecord(0));
    // Mu-law has no variable bitrate.
    assertEquals(ErrorCode.AUDIOENGINE_E_SUPPORT, mRecoder.changeOutputBitrate(16000));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.closeRecord());
    setParam(16000, 9);
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.startRecord(9));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.changeOutputBitrate(16000));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.stopRecord());
    // Stopped counts as not recording for a bitrate change.
    assertEquals(ErrorCode.AUDIOENGINE_E_CALLORDER, mRecoder.changeOutputBitrate(16000));
  }

  @Test
  public void captureChoicesPickSourceAndEffectsOnTheSessionShown() throws Exception {
    addEffect(AudioEffect.EFFECT_TYPE_AEC);
    addEffect(AudioEffect.EFFECT_TYPE_AGC);
    addEffect(AudioEffect.EFFECT_TYPE_NS);
    // Set before start; the same setters answer E_CALLORDER once recording.
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.setRecordSource(MediaRecorder.AudioSource.MIC));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.setSystemAGCEnable(false));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.setSystemANREnable(true));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.startRecord(0));
    assertEquals(ErrorCode.AUDIOENGINE_E_CALLORDER, mRecoder.setRecordSource(7));
    assertEquals(ErrorCode.AUDIOENGINE_E_CALLORDER, mRecoder.setSystemANREnable(false));
    assertEquals(ErrorCode.AUDIOENGINE_E_CALLORDER, mRecoder.setAECType(0));
    AudioRecord record = field("mAudioRecorder");
    assertEquals(MediaRecorder.AudioSource.MIC, record.getAudioSource());
    // AEC is on although no AEC type was set, AGC is never created when disabled, and ANR is
    // created and enabled.
    assertTrue(this.<AudioEffect>field("mAec").getEnabled());
    assertNull(field("mAgc"));
    assertTrue(this.<AudioEffect>field("mAnr").getEnabled());
    // The static session id is that of the current recorder.
    assertEquals(record.getAudioSessionId(), AudioRecoder.getSessionID());
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.closeRecord());

    // Without the intercom type: the plain microphone, no effect.
    mRecoder.setRecordIntercomType(false);
    // A source of -1 is accepted.
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.setRecordSource(-1));
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.startRecord(0));
    assertEquals(MediaRecorder.AudioSource.MIC,
        this.<AudioRecord>field("mAudioRecorder").getAudioSource());
    assertNull(field("mAec"));
  }

  @Test
  public void writtenFileHoldsTheCapturedPcm() throws Exception {
    File folder = mTemp.newFolder();
    mRecoder.setWriteFileEx(true, folder.getPath());
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.startRecord(0));
    awaitFrames(3);
    assertEquals(ErrorCode.AUDIOENGINE_OK, mRecoder.closeRecord());
    File[] files = folder.listFiles();
    // The recording leaves exactly one file, holding every raw chunk that the capture callback
    // saw.
    assertEquals(1, files.length);
    assertArrayEquals(mCaptured.toByteArray(), Files.readAllBytes(files[0].toPath()));

    // Pushed PCM is written to that folder too.
    File pushFolder = mTemp.newFolder();
    AudioRecoder pusher = new AudioRecoder(new AudioCodec());
    pusher.setWriteFileEx(true, pushFolder.getPath());
    // Six bytes, less than one 320-byte frame, are still written, so the file holds pushed PCM
    // before framing.
    byte[] pcm = {1, 2, 3, 4, 5, 6};
    assertEquals(ErrorCode.AUDIOENGINE_OK, pusher.inputRecordData(pcm, pcm.length));
    assertEquals(ErrorCode.AUDIOENGINE_OK, pusher.closeRecord());
    assertArrayEquals(pcm,
        Files.readAllBytes(new File(pushFolder, "AudioEngine_inputRecordData.pcm").toPath()));
  }
}
