/*
 * Captures 16-bit mono PCM, either from an Android AudioRecord or from blocks pushed in through
 * inputRecordData, and cuts it into mReadDataLen-byte chunks on a worker thread. Each chunk goes
 * to the AudioCodec for preprocessing and encoding, and the raw and encoded data are delivered to
 * the two callbacks. startRecord builds the recorder, adding platform echo cancellation, gain
 * control and noise suppression when the AEC type is 1 and intercom mode is on, and initRecord
 * sizes the buffers from the codec type. stopRecord and closeRecord signal the worker and wait for
 * it to finish before stopping or releasing. The state moves among START, STOP and RELEASE, and
 * the source, AGC and ANR setters work only in RELEASE.
 */
package com.velsarix.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Both OnRecordPositionUpdateListener methods are empty, and nothing here registers this class
 * with the recorder, so capture is driven by the worker thread polling the recorder.
 */
class AudioRecoder implements AudioRecord.OnRecordPositionUpdateListener {

  private final String TAG = "AudioRecoder";

  /**
   * Mono 16-bit PCM makes one frame two bytes, which is why every frame count below is a byte
   * length divided by 2.
   */
  private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
  private final int AUDIO_FORMAT   = AudioFormat.ENCODING_PCM_16BIT;

  /**
   * Lifecycle is RELEASE -> START -> STOP -> START ... -> RELEASE.
   */
  private final int RECORD_STATUS_START    = 0;
  private final int RECORD_STATUS_STOP     = 1;
  private final int RECORD_STATUS_RELEASE  = 2;

  private AudioEngineCallBack.RecordDataCallBack mDataCallBack = null;
  private AudioEngineCallBack.CaptureDataCallBack mCapDataCallBack = null;

  private byte[] mAudioBuffer     = null;
  // inputRecordData replaces mAudioBuffer when it grows, so both sides lock this instead.
  private final Object mAudioBufferLock = new Object();
  private int    mAudioBufferDataLen = 0;

  private byte[] mEncOutBuffer    = null;
  private byte[] mMuxOutBuffer    = null;

  private int mMic = MediaRecorder.AudioSource.MIC;
  private int      mSampleRateInHz        = 8000;
  private int      mCodecType             = 0;
  /**
   * The defaults are for 8 kHz: 8000 / 25 = 320 frames, so mBuffLen starts at 640 bytes;
   * initAudioFormat overwrites both before any buffer is allocated.
   */
  private int      mPeriodInFrames        = ((mSampleRateInHz / 25) * 1);
  private int      mBuffLen               = mPeriodInFrames * 2;
  private int      mEncOutBufferSize      = 4096;
  private int      mRecordState           = RECORD_STATUS_RELEASE;

  /**
   * 8000 * 16 * 2 / 1000 = 256 bytes, which is 16 ms of samples at 8 kHz; initAudioFormat resets
   * it to mBuffLen.
   */
  private int      mReadDataLen = mSampleRateInHz * 16 * 2 / 1000;

  private AudioCodec mAudioCodec = null;
  private AudioRecord  mAudioRecorder = null;
  private int      mMinBufferSize = 0;
  /**
   * Static, so it holds the session of the most recent recorder built on the echo-cancelling path
   * by any instance, or -1 when the SDK is below 16; the other path leaves it unchanged.
   */
  private static int              mSessionID = 0;

  private AcousticEchoCanceler     mAec = null;
  private AutomaticGainControl     mAgc = null;
  private NoiseSuppressor          mAnr = null;
  private boolean                  mIntercomType = true;

  private Thread  mRecordThread = null;
  private final Object mRecordThreadLock = new Object();
  /**
   * True while no worker is running; it is set false just before a worker starts and back to true,
   * under mRecordThreadLock, as the worker leaves its loop.
   */
  private boolean isRecordOver = true;

  /**
   * Volatile because the worker polls it while another thread sets it in clearThread.
   */
  private volatile boolean mIsThreadExit = false;
  private FileOutputStream mCaptureFile = null;
  private boolean mbIsWrite = false;
  private int mAECType = 1;
  private String mAddr = "/sdcard/";

  private FileOutputStream mInputRecordFile=null;

  /**
   * Set by the first inputRecordData call; after that startRecord refuses, and the worker consumes
   * only pushed data instead of reading the recorder.
   */
  private boolean mbRecordDataFromOut = false;

  /**
   * -1 lets startRecord pick the default source for the path it takes.
   */
  private int mSource = -1;

  private boolean mSystemAGCEnable = true;
  private boolean mSystemANREnable = false;

  public AudioRecoder(AudioCodec audioCodec)
  {
    mAudioCodec = audioCodec;
  }

  public void setRecordIntercomType(boolean bFlag)
  {
    mIntercomType = bFlag;
  }

  public void setAudioPlayParam(AudioCodecParam param)
  {
    // Both values are used only when initRecord runs, so a change made during a session takes
    // effect at the next start from RELEASE.
    mSampleRateInHz = param.nSampleRate;
    mCodecType = param.nCodecType;
  }
  /**
   * 获取录音AUDIOSESSIONID
   * @return 返回AUDIOSESSIONID
   */
  public static int getSessionID()
  {
    return mSessionID;
  }

    /**
	 * 启动录音
	 * @param audioType 音频编码类型
	 * @return 错误码，0：成功，非0：失败
	 */
  public int startRecord(int audioType) {

    if(mRecordState==RECORD_STATUS_START)
    {
      return ErrorCode.AUDIOENGINE_E_CALLORDER;
    }
    if(mbRecordDataFromOut)
    {
      return ErrorCode.AUDIOENGINE_E_PRECONDITION;
    }

    int nRet = 0;
    try {
      // From STOP, the existing recorder, effects and buffers are reused and only startRecording
      // runs; from RELEASE, everything is built first.
      if (mRecordState == RECORD_STATUS_RELEASE) {

        mMinBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);

        // Echo-cancelling capture needs AEC type 1 and intercom mode; it uses VOICE_COMMUNICATION
        // unless setRecordSource chose another source.
        if(mAECType == 1 && mIntercomType)
        {
          mAudioRecorder = new AudioRecord((mSource == -1)? MediaRecorder.AudioSource.VOICE_COMMUNICATION:mSource,
            mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT, mMinBufferSize);

          if (null == mAudioRecorder) {
            return ErrorCode.AUDIOENGINE_E_CREATE;
          }

          // The audiofx effects attach through the recorder's session id, and their classes need
          // API level 16.
          if (Build.VERSION.SDK_INT >= 16)
          {
            mSessionID = mAudioRecorder.getAudioSessionId();
            if (AcousticEchoCanceler.isAvailable()) {
              mAec = AcousticEchoCanceler.create(mSessionID);
              if (null != mAec)
              {
                mAec.setEnabled(true);
              }
            }

            // By default gain control is on and noise suppression is off; each effect is created
            // only if the device reports it as available.
            if(mSystemAGCEnable && AutomaticGainControl.isAvailable()) {
              mAgc = AutomaticGainControl.create(mSessionID);
              if (null != mAgc)
              {
                mAgc.setEnabled(true);
              }
            }

            if(mSystemANREnable && NoiseSuppressor.isAvailable()) {
              mAnr = NoiseSuppressor.create(mSessionID);
              if (null != mAnr)
              {
                mAnr.setEnabled(true);
              }
            }
          }
          else
          {
            mSessionID = -1;
          }
        }
        else
        {
          mAudioRecorder = new AudioRecord((mSource == -1)? mMic:mSource, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                  mMinBufferSize);

          if (null == mAudioRecorder) {
            return ErrorCode.AUDIOENGINE_E_CREATE;
          }
        }

        // A recorder that failed to initialize is released, and creation is reported as failed.
        if (mAudioRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
          Log.i(TAG, "AudioRecord STATE_UNINITIALIZED");
          mAudioRecorder.release();
          return ErrorCode.AUDIOENGINE_E_CREATE;
        }

        // The buffers and the encoder are prepared before recording starts, so the worker has them
        // on its first pass.
        nRet = initRecord();
        if (nRet != 0) {
          mAudioRecorder.release();
          return nRet;
        }
      }

      mAudioRecorder.startRecording();
    } catch (Exception e) {
      Log.i(TAG, "AudioRecord record exception: "+e.toString());
      // The recorder is released and the state goes back to RELEASE, so a later call rebuilds it.
      if (null != mAudioRecorder) {
        mAudioRecorder.release();
      }
      mAudioRecorder = null;
      mRecordState = RECORD_STATUS_RELEASE;
      return ErrorCode.AUDIOENGINE_E_CAPTURE;
    }

    // START is set before the check below so that closeRecord, which does nothing in RELEASE,
    // actually tears the recorder down if recording did not begin.
    mRecordState = RECORD_STATUS_START;

    if (mAudioRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
      closeRecord();
      Log.e(TAG, "AudioRecord RECORDSTATE_STOPPED");
      return ErrorCode.AUDIOENGINE_E_CAPTURE;
    }

    // The worker is started only once the recorder is actually recording.
    createRecordThread();
    return ErrorCode.AUDIOENGINE_OK;
  }
  /**
   * Signals the loop, blocks until the record thread leaves it and calls notifyAll, and drops the
   * reference. The wait is skipped when isRecordOver shows the thread has already finished.
   */
  private synchronized int clearThread()
  {
    // Setting the flag first makes the worker's loop condition fail on its next check, so the wait
    // below can end.
    mIsThreadExit = true;
    synchronized (mRecordThreadLock)
    {
      while (!isRecordOver)
      {
        try {
          mRecordThreadLock.wait();
        } catch (InterruptedException e) {
          // An interrupted wait reaches stopRecord or closeRecord as an unchecked
          // RuntimeException.
          throw new RuntimeException(e);
        }
      }
    }

    Log.i(TAG, "clearThread");
    mRecordThread = null;
    return ErrorCode.AUDIOENGINE_OK;
  }
  /**
   * 停止录音
   * @return 错误码，0：成功，非0：失败
   */
  public synchronized int stopRecord() {
    if(mRecordState != RECORD_STATUS_START)
    {
      return ErrorCode.AUDIOENGINE_E_CALLORDER;
    }

    Log.i(TAG, "stop record");

    // The worker is waited for before stop(), so no read is in progress when the recorder stops.
    clearThread();

    if (null != mAudioRecorder) {
      mAudioRecorder.stop();
    }

    // Cleared so that the next worker started by startRecord can run its loop.
    mIsThreadExit = false;
    mRecordState = RECORD_STATUS_STOP;

    Log.i(TAG, "stop record ok");
    return ErrorCode.AUDIOENGINE_OK;
  }
  /**
   * 关闭录音
   * @return 错误码，0：成功，非0：失败
   */
  public synchronized int closeRecord() {
    // A second close, or a close before any start, returns E_RESOURCE and touches nothing.
    if (mRecordState == RECORD_STATUS_RELEASE) {
      return ErrorCode.AUDIOENGINE_E_RESOURCE;
    }

    // The worker is waited for before the recorder and effects are released. The buffer
    // mAudioBuffer is kept for the next session, and initRecord enlarges it when its frames grow.
    clearThread();
    if (null != mAudioRecorder) {
      mAudioRecorder.stop();
      mAudioRecorder.release();
      mAudioRecorder = null;
    }

    if (mAec != null)
    {
      mAec.release();
      mAec = null;
    }

    if (mAgc != null)
    {
      mAgc.release();
      mAgc = null;
    }

    if (mAnr != null)
    {
      mAnr.release();
      mAnr = null;
    }

    if (null != mCaptureFile) {
      try {
        mCaptureFile.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      mCaptureFile = null;
    }
    if (null != mInputRecordFile) {
      try {
        mInputRecordFile.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      mInputRecordFile = null;
    }
    mIsThreadExit = false;
    mDataCallBack = null;
    mEncOutBuffer = null;
    mMuxOutBuffer = null;

    Log.i(TAG, "close record");

    mRecordState = RECORD_STATUS_RELEASE;
    // Intercom mode returns to its default, so setRecordIntercomType must be called again before
    // the next start if it should be off.
    mIntercomType = true;
    return ErrorCode.AUDIOENGINE_OK;
  }
  @Override
  public void onMarkerReached(AudioRecord recorder) {
  }

  @Override
  public synchronized void onPeriodicNotification(AudioRecord recorder) {
  }

  public synchronized void setAudioDataCallBack(AudioEngineCallBack.RecordDataCallBack dataCbf) {
    mDataCallBack = dataCbf;
  }

  public synchronized void setAudioDataCallBack(AudioEngineCallBack.CaptureDataCallBack dataCbf) {
    mCapDataCallBack = dataCbf;
  }

  protected boolean initAudioFormat(int audioType) {

    // With AEC type 1, chunks default to 320 bytes (160 samples, 20 ms at 8 kHz). Codec types 5, 6
    // and 10 use 640-byte chunks and a 2048-byte encoder output. Type 9 uses mSampleRateInHz / 50
    // bytes, so 16000 Hz gives 320 bytes.
    if(mAECType == 1)
    {
      int recordOutSize = 320;
      mBuffLen = recordOutSize;
      mPeriodInFrames = mBuffLen / 2;
      mEncOutBufferSize = recordOutSize;
      if(6 == audioType || 5 == audioType || 10 == audioType)
      {
        mEncOutBufferSize = 2048;
        mBuffLen = 640;
        mPeriodInFrames = mBuffLen / 2;
      }
      else if(9 == audioType)
      {
        mEncOutBufferSize = 1280;
        mBuffLen = mSampleRateInHz / 50;
        mPeriodInFrames = mBuffLen / 2;
      }

      // Every branch makes mReadDataLen equal to mBuffLen, so the worker encodes one buffer-length
      // chunk per pass.
      mReadDataLen = mBuffLen;
    }
    else
    {
      // For example, 16000 Hz gives 16 * 2 * 16 = 512 bytes, or 256 samples. Other rates fall back
      // to 320 bytes, and mEncOutBufferSize keeps its previous value on this branch.
      if(mSampleRateInHz == 8000 || mSampleRateInHz == 16000 || mSampleRateInHz == 32000 ||
              mSampleRateInHz == 48000)
      {
        // 16 ms of 16-bit samples
        mBuffLen = (mSampleRateInHz / 1000)* 2 * 16;
        mPeriodInFrames = mBuffLen / 2;
        mReadDataLen = mBuffLen;
      }
      else
      {
        mBuffLen = 320;
        mPeriodInFrames = mBuffLen / 2;
        mReadDataLen = mBuffLen;
      }
    }

    return true;
  }

  public int setAECType(int nType)
  {
    // Rejected only while started; the type is applied the next time the recorder and formats are
    // built from RELEASE.
    if(mRecordState == RECORD_STATUS_START)
    {
      return ErrorCode.AUDIOENGINE_E_CALLORDER;
    }
    mAECType = nType;
    return ErrorCode.AUDIOENGINE_OK;
  }

  public void setWriteFile(boolean bIsWrite)
  {
    // When set, raw input and captured chunks are appended to PCM files that are opened lazily
    // under mAddr and closed by closeRecord.
    mbIsWrite = bIsWrite;
  }

  public void setWriteFileEx(boolean bIsWrite, String sAddr)
  {
    mbIsWrite = bIsWrite;
    mAddr = sAddr;
  }

  /**
   * 录音数据输入
   * @param recordData 要输入的音频录音数据
   * @param nDataLen 音频录音数据长度
   * @return 错误码，0：成功，非0：失败
   */
  public int inputRecordData(byte[] recordData, int nDataLen)
  {
    if(nDataLen <= 0 || recordData == null)
    {
      return ErrorCode.AUDIOENGINE_E_PARA;
    }

    // The first pushed block, or the first one after a close, opens the encoder and switches to
    // external-input mode; this is refused while a microphone session is running.
    if(!mbRecordDataFromOut || mRecordState == RECORD_STATUS_RELEASE)
    {
      if(mRecordState == RECORD_STATUS_START)
      {
        return ErrorCode.AUDIOENGINE_E_PRECONDITION;
      }

      int nRet = initRecord();
      if (nRet != 0) {
        return nRet;
      }

      mBuffLen = 1024 * 1024;
      mbRecordDataFromOut = true;
      mRecordState = RECORD_STATUS_START;
    }

    synchronized (mAudioBufferLock) {
        // grow the buffer so the pending data plus the new block fits
        if (mAudioBufferDataLen + nDataLen > mAudioBuffer.length)
        {
          mAudioBuffer = Arrays.copyOf(mAudioBuffer, mAudioBufferDataLen + nDataLen);
        }
        System.arraycopy(recordData, 0, mAudioBuffer, mAudioBufferDataLen, nDataLen);
        mAudioBufferDataLen += nDataLen;

        try {
          if(mbIsWrite){
        	if(null==mInputRecordFile){mInputRecordFile=new FileOutputStream(new File(mAddr, "AudioEngine_inputRecordData.pcm"));}
            mInputRecordFile.write(recordData,0,nDataLen);
          }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Only the first block starts the worker; later blocks just append under the lock.
    if(mRecordThread == null)
    {
      mRecordState = RECORD_STATUS_START;
      createRecordThread();
    }

    return ErrorCode.AUDIOENGINE_OK;
  }

  // Reads PCM (from the recorder or from externally input data), encodes it in
  // mReadDataLen chunks and hands the result to the callbacks.
  private void createRecordThread() {
    // The null check keeps a second worker from starting while one already exists.
    if (mRecordThread == null && mRecordState == RECORD_STATUS_START) {
      mRecordThread = new Thread(new Runnable() {
        @Override
        public void run() {

          while (mIsThreadExit == false) {
            if (null == mAudioRecorder && mbRecordDataFromOut == false) {
              Log.i(TAG, "record obj is null");
              continue;
            }

            if(null != mAudioRecorder && mbRecordDataFromOut == false)
            {
              // Each read refills the buffer from offset 0 and sets the pending length to the
              // number of bytes read; a negative error result is below mReadDataLen, so no chunk
              // is processed.
              mAudioBufferDataLen = mAudioRecorder.read(mAudioBuffer, 0, mAudioBuffer.length);
            }
            // For example, 640 pending bytes with mReadDataLen 320 run two passes. After the
            // first, 320 bytes are shifted to the front; after the second, the length is 0 and the
            // loop breaks.
            while (mAudioBufferDataLen >= mReadDataLen) {
              if (mIsThreadExit == true)
                break;

              // This is the same lock inputRecordData uses, so an append or a buffer swap cannot
              // interleave with processing and shifting a chunk.
              synchronized (mAudioBufferLock) {

                if (mCapDataCallBack != null)
                {
                  // The capture callback sees raw PCM before the codec's preprocessing.
                  mCapDataCallBack.onCaptureDataCallBack(mAudioBuffer, mReadDataLen);
                }
                if (mbIsWrite)
                {
                  try {
                    if (null == mCaptureFile) {
                      mCaptureFile = new FileOutputStream(new File(mAddr, "AudioEngine_captureData.pcm"));
                    }
                    mCaptureFile.write(mAudioBuffer, 0, mReadDataLen);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
                // If preprocessing fails, the pending length is left unchanged and the inner loop
                // ends.
                int nRet = mAudioCodec.preAudioData(mAudioBuffer, mReadDataLen);
                if(nRet != 0)
                {
                  Log.e(TAG, "preAudioData return err: "+nRet);
                  break;
                }

                int nEncRet = mAudioCodec.encodeAudioData(mEncOutBuffer);
                // Only a positive encoder result is delivered, and it is passed as the encoded
                // byte count.
                if (nEncRet > 0 && mDataCallBack != null)
                {
                  mDataCallBack.onRecordDataCallBack(mEncOutBuffer, nEncRet);
                }
                mAudioBufferDataLen -= mReadDataLen;
                if(mAudioBufferDataLen > 0)
                {
                  // The remaining bytes move to the front, so the next chunk always starts at
                  // offset 0.
                  System.arraycopy(mAudioBuffer, mReadDataLen, mAudioBuffer,0, mAudioBufferDataLen);
                }
                else
                {
                  break;
                }
              }
            }

            try {
              // The 1 ms pause keeps the loop from spinning when fewer than mReadDataLen bytes are
              // pending.
              Thread.sleep(1);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          // Wakes clearThread, which waits on this lock until isRecordOver is true.
          synchronized (mRecordThreadLock) {
            isRecordOver = true;
            mRecordThreadLock.notifyAll();
          }
          Log.i(TAG, "RecordThread exit");
        }
      });

      // Reset before the start; stopRecord and closeRecord wait while this is false.
      isRecordOver = false;
      mRecordThread.start();
      mRecordThread.setName("AudioEngine_RecordThread");
    }
  }

  /**
   * Re-run on every start from RELEASE. mAudioBuffer is allocated again when it is smaller than
   * the new mBuffLen. The encoder is opened and the output buffers are reallocated each time.
   */
  private int initRecord()
  {
    initAudioFormat(mCodecType);

    // The buffer only grows and never shrinks, so a larger buffer from an earlier session or from
    // inputRecordData is kept.
    if (mAudioBuffer == null || mAudioBuffer.length < mBuffLen) {
      mAudioBuffer = new byte[mBuffLen];
      if (null == mAudioBuffer) {
        return ErrorCode.AUDIOENGINE_E_RESOURCE;
      }
    }

    // The encoder is opened for mCodecType on every initRecord; a non-zero result is passed
    // straight back, and the output buffers are left as they were.
    int nRet = mAudioCodec.openAudioEncoder(mCodecType);
    if(nRet != 0)
    {
      return nRet;
    }

    mEncOutBuffer = new byte[mEncOutBufferSize];
    if (null == mEncOutBuffer) {
      mEncOutBuffer = null;
      return ErrorCode.AUDIOENGINE_E_RESOURCE;
    }

    mMuxOutBuffer = new byte[3072];
    if (null == mMuxOutBuffer) {
      mMuxOutBuffer = null;
      return ErrorCode.AUDIOENGINE_E_RESOURCE;
    }

    return ErrorCode.AUDIOENGINE_OK;
  }

  /**
   * 设置音频编码类型的编码输出码率
   * @param nBitrate 要设置的目标码率
   * @return 错误码，0：成功，非0：失败
   */
  public int changeOutputBitrate(int nBitrate)
  {
    // Bitrate changes are forwarded to the codec only during a started session.
    if(mRecordState != RECORD_STATUS_START
       || mAudioCodec == null)
      return ErrorCode.AUDIOENGINE_E_CALLORDER;

    return mAudioCodec.changeOutputBitrate(nBitrate);
  }

  /**
   * 设置录音源类型，1:MediaRecorder.AudioSource.MIC / 7:MediaRecorder.AudioSource.VOICE_COMMUNICATION
   * @param source 要设置的录音源类型
   * @return 错误码，0：成功，非0：失败
   */
  public int setRecordSource(int source)
  {
    // The source is read only when startRecord builds a recorder, so it can change only in
    // RELEASE.
    if(RECORD_STATUS_RELEASE == mRecordState)
    {
      mSource = source;
      return ErrorCode.AUDIOENGINE_OK;
    }
    return ErrorCode.AUDIOENGINE_E_CALLORDER;
  }

  /**
   * 用于设置系统侧声音自动增益功能是否开启，在系统支持的情况下内部默认自动增益功能是开启的
   * @param enable: true,开启; false,关闭
   * @return 错误码，0：成功，非0：失败
   */
  public int setSystemAGCEnable(boolean enable)
  {
    // Takes effect only on the echo-cancelling path (AEC type 1 with intercom mode), and only at
    // the next build.
    if(RECORD_STATUS_RELEASE == mRecordState)
    {
      mSystemAGCEnable = enable;
      return ErrorCode.AUDIOENGINE_OK;
    }
    return ErrorCode.AUDIOENGINE_E_CALLORDER;
  }

  /**
   * 用于设置系统侧降噪(ANR)功能是否开启，内部默认降噪功能是关闭的
   * @param enable: true,开启; false,关闭
   * @return 错误码，0：成功，非0：失败
   */
  public int setSystemANREnable(boolean enable)
  {
    // Follows the same rule as the gain setting: it is applied only on the echo-cancelling path at
    // the next build.
    if(RECORD_STATUS_RELEASE == mRecordState)
    {
      mSystemANREnable = enable;
      return ErrorCode.AUDIOENGINE_OK;
    }
    return ErrorCode.AUDIOENGINE_E_CALLORDER;
  }
}
