/*
 * Integer result codes returned by the engine: 0 means success, and every failure sets the top
 * bit. As a Java int each failure is therefore negative, and callers such as AudioRecoder test
 * only for a non-zero result. General engine failures sit in 0x800000xx and
 * voice-activity-detection failures in 0x800001xx.
 */
package com.velsarix.audio;

public class ErrorCode
{
  public static final int AUDIOENGINE_OK = 0;
  /**
   * 0x80000000 is Integer.MIN_VALUE; AudioRecoder returns it when a recorder cannot be created or
   * initialized.
   */
  public static final int AUDIOENGINE_E_CREATE = 0x80000000;
  public static final int AUDIOENGINE_E_SUPPORT = 0x80000001;
  public static final int AUDIOENGINE_E_RESOURCE = 0x80000002;
  public static final int AUDIOENGINE_E_PARA = 0x80000003;
  public static final int AUDIOENGINE_E_PRECONDITION = 0x80000004;
  public static final int AUDIOENGINE_E_NOCONTEXT  = 0x80000005;
  public static final int AUDIOENGINE_E_INVALIDTYPE = 0x80000006;
  public static final int AUDIOENGINE_E_ENCODEFAIL = 0x80000007;
  public static final int AUDIOENGINE_E_DECODEFAIL = 0x80000008;
  public static final int AUDIOENGINE_E_WAVEPLAY = 0x80000009;
  /**
   * AudioRecoder returns this when starting capture throws or the recorder does not reach the
   * recording state.
   */
  public static final int AUDIOENGINE_E_CAPTURE = 0x80000010;
  public static final int AUDIOENGINE_E_OVERFLOW  = 0x80000011;
  public static final int AUDIOENGINE_E_ERRORDATA = 0x80000012;
  public static final int AUDIOENGINE_E_DENOISEFAIL = 0x80000013;
  /**
   * Returned when a method is called in the wrong state, such as starting twice or stopping when
   * not started.
   */
  public static final int AUDIOENGINE_E_CALLORDER = 0x80000014;
  public static final int AUDIOENGINE_E_NEEDDATA = 0x80000015;
  public static final int AUDIOENGINE_E_ERRORINPUT = 0x80000016;


  /**
   * Every VAD code here has bit 0x100 set and no general code does, so that bit tells the two
   * groups apart.
   */
  public static final int AUDIOENGINE_VAD_E_PARA = 0x80000100;
  public static final int AUDIOENGINE_VAD_E_AUD_PARA = 0x80000101;
  public static final int AUDIOENGINE_VAD_E_CONDITION = 0x80000102;
  public static final int AUDIOENGINE_VAD_E_ALLOC = 0x80000103;
  public static final int AUDIOENGINE_VAD_E_MODEL_HANDLE = 0x80000104;
  public static final int AUDIOENGINE_VAD_E_LIB_HANDLE = 0x80000105;
  public static final int AUDIOENGINE_VAD_E_MODEL_FILE_PATH = 0x80000106;
  public static final int AUDIOENGINE_VAD_E_MODEL_FILE_ALLOC_SIZE = 0x80000107;
  public static final int AUDIOENGINE_VAD_E_MODEL_FILE_READ_SIZE = 0x80000108;
  public static final int AUDIOENGINE_VAD_E_MODEL_GET_MEM_SIZE = 0x80000109;
  public static final int AUDIOENGINE_VAD_E_MODEL_ALLOC_MEM_SIZ = 0x8000010A;
  public static final int AUDIOENGINE_VAD_E_SET_CONFIG = 0x8000010B;
  public static final int AUDIOENGINE_VAD_E_PROCRESS = 0x8000010C;
  public static final int AUDIOENGINE_VAD_E_LIB_GET_MEM_SIZE = 0x8000010D;
  public static final int AUDIOENGINE_VAD_E_LIB_ALLOC_MEM_SIZE = 0x8000010E;
  public static final int AUDIOENGINE_VAD_E_AUDIOVER = 0x8000010F;
}
