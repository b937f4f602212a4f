/*
 * Captures microphone audio on a background thread and streams it to a P2PDev session. start asks
 * the listener whether to proceed, opens an AudioRecord through findAudioRecord and launches
 * RecordRun. The loop reads 320-sample frames, amplifies them fivefold with clipping, packs them
 * as little-endian bytes, encodes them through g711 and sends each result with the current time
 * stamp. The isRecord flag is the shared stop signal: the stop methods clear it and join the
 * thread, and the thread releases the recorder and notifies the listener when its loop ends. An
 * AudioMuteCheck is reset for each capture and receives the continuous-mode setting.
 */
package com.jalnobex.sample;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.decoder.util.AdpcmCodec;

import java.io.FileOutputStream;
import java.io.IOException;

import org.zalmevik.audioCodec.g711;

public class ExtAudioRecorder {
    private final String TAG = ExtAudioRecorder.class.getSimpleName();
    private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 };
    /**
     * Left holding the minimum buffer size of the last combination findAudioRecord tried, which
     * initializeRecord reads afterwards.
     */
    private int nMinSize = 0;

    public static final int ADPCM_ENCODE_BYTE_SIZE = 160;
    public static final int ADPCM_DECODE_BYTE_SIZE = 640;

    private OnRecordDataListener mRecordDataListener = null;
    private g711 mG711 = new g711();
    /**
     * onRecordReady and onRecordStart can veto start by returning false; with no listener set,
     * both count as true.
     */
    public static interface OnRecordDataListener {
        public boolean onRecordReady();
        public boolean onRecordStart();
        public void onVoiceValue(int value);
        public void onRecordData(short[] data, int number);
        public void onRecordStop();
    }

    public boolean mContinuous = false;

    private AudioRecord audioRecorder = null;
    final int WAVE_FRAM_SIZE = 3200;// (16000*2*0.1)
    final int DEFAULT_SEND_BUFFER = 1700;

    final int MAX_SEND_BUFFER = 9600/* (16000*2*0.3) */;
    private AudioMuteCheck muteCheck = new AudioMuteCheck();
    private boolean isRecord = false;
    private boolean isRecordStop = false;
    private P2PDev mP2PDev = null;
    FileOutputStream fileOS = null;
    byte[] pEnc = new byte[3840];

    public void setOnRecordDataListener(OnRecordDataListener listener) {
        mRecordDataListener = listener;
    }

    private void writeLog(String _Value) {
        Log.i("record ExtAudioRecorder", _Value);
    }

    private boolean doRecordStart() {
        return (null == mRecordDataListener) || mRecordDataListener.onRecordStart();
    }

    private boolean doRecordReady() {
        return (null == mRecordDataListener) || mRecordDataListener.onRecordReady();
    }

    private void doRecordStop() {
        if (null != mRecordDataListener)
            mRecordDataListener.onRecordStop();
    }

    private void doVoiceValue(int _Value) {
        if (null != mRecordDataListener)
            mRecordDataListener.onVoiceValue(_Value);
    }

    public void checkMuteControl() {
        muteCheck.checkMuteControl();
    }

    public int getRecordTime() {
        return (muteCheck == null) ? 0 : muteCheck.getRecordTime();
    }

    /**
     * ADPCM-encodes in_buf in 640-byte blocks, writing 160 bytes per block, and returns the
     * encoded length. For example, nlen 1300 gives two blocks and 320 bytes, and the trailing 20
     * bytes are not encoded. out_pBuf needs room for every block.
     */
    int myGetAudioEncData(byte[] out_pBuf, byte[] in_buf, int nlen) {
        int nSize = 0;
        byte[] lpBufTmp = new byte[ADPCM_ENCODE_BYTE_SIZE];// 编码后大小 =
                                                           // 640/4
        int nDecodeCount = nlen / ADPCM_DECODE_BYTE_SIZE;
        int nEncSize = ADPCM_ENCODE_BYTE_SIZE;
        int nLeft;
        for (int i = 0; i < nDecodeCount; i++) {
            nLeft = nlen - i * ADPCM_DECODE_BYTE_SIZE;
            // Shifts the next unread block to the front of in_buf, overwriting it; on the first
            // pass the copy is onto itself.
            System.arraycopy(in_buf, (i == 0) ? 0 : ADPCM_DECODE_BYTE_SIZE, in_buf, 0, nLeft);
            AdpcmCodec.encode(in_buf, ADPCM_DECODE_BYTE_SIZE, lpBufTmp);
            System.arraycopy(lpBufTmp, 0, out_pBuf, nSize, nEncSize);
            nSize += nEncSize;
        }
        return nSize;
    }

    /**
     * Returns the first rate/format/channel combination that initializes, trying 8000 Hz, 16-bit,
     * mono first. Returns null if none does.
     */
    public AudioRecord findAudioRecord() {
        // Tries up to 16 combinations with rate outermost, so a lower rate in any format and
        // channel layout wins over a higher rate.
        for (int rate : mSampleRates) {

            for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT }) {

                for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {

                    try {

                        Log.v("devuser", "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig);

                        nMinSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        if (nMinSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig,
                                    audioFormat, nMinSize);

                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)

                                return recorder;
                            // An object that fails to initialize is released before the next
                            // attempt; an exception from the constructor only moves the search on.
                            recorder.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        }
        return null;
    }

    private void unInitializeRecord() {
        writeLog("unInitializeRecord");
        if (null != audioRecorder) {
            // stop
            audioRecorder.stop();
            audioRecorder.release();
            audioRecorder = null;
        }
    }

    private boolean initializeRecord() {
        boolean isResult = true;
        try {
            audioRecorder = findAudioRecord();

            Log.i(TAG, "nMinSize:" + nMinSize);

            // bufferSize only grows here, to the minimum reported for the last combination tried.
            if (bufferSize < nMinSize) {
                bufferSize = nMinSize;
                writeLog(String.format("Increasing buffer size to %s", Integer.toString(bufferSize)));
            }

            // If findAudioRecord returned null, this call throws NullPointerException, which the
            // catch below turns into a logged message and a false result.
            if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecorder = null;
                throw new Exception("AudioRecord initialization failed");
            }

            audioRecorder.setPositionNotificationPeriod(WAVE_FRAM_SIZE);

            writeLog("initializeRecord");

        } catch (Exception e) {
            if (e.getMessage() != null) {
                writeLog(ExtAudioRecorder.class.getName() + e.getMessage());
            } else {
                writeLog(ExtAudioRecorder.class.getName() + "Unknown error occured while initializing recording");
            }
            isResult = false;
        }
        return isResult;
    }

    public boolean start(P2PDev parent) {
        boolean isResult = true;

        // isRecord is set before the thread exists, so the loop's first check sees it true.
        isRecord = true;
        isRecordStop = false;
        mP2PDev = parent;
        // Short-circuit order: the recorder is opened only if onRecordReady agrees, and
        // onRecordStart is asked only once the recorder is open. unInitializeRecord then releases
        // a recorder that was opened before a later step refused.
        if (false == doRecordReady() || false == initializeRecord() || false == doRecordStart()) {
            unInitializeRecord();
            isResult = false;
            isRecord = false;
            return isResult;
        } else {

            mThread = new Thread(RecordRun);
            mThread.start();
        }
        return isResult;
    }

    public void stop() {

        // Joining from the recording thread would wait on its own end, so only other callers wait
        // for the loop to finish.
        if (Thread.currentThread() != mThread) {
            immediateStop();
        }

        if (null != fileOS) {
            try {
                fileOS.flush();
                fileOS.close();
                writeLog("fileOS.close file ok  \n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        unInitializeRecord();
        isRecord = false;
        mThread = null;
    }

    public void stop(boolean isRecordStop) {
        // true makes the thread skip onRecordStop at the end of its run; the thread clears the
        // flag again afterwards.
        this.isRecordStop = isRecordStop;
        // When a recording thread is registered, this blocks until it finishes, and by then it has
        // released the recorder.
        this.immediateStop();
        muteCheck.reset();
        mThread = null;
    }

    public void immediateStop() {
        this.isRecord = false;
        if (null != mThread) {
            try {
                // Waits for RecordRun to finish, including any extra frames read after isRecord
                // drops when auto-stop is off.
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    Runnable RecordRun = new Runnable() {
        // Reused for every read; the gain step overwrites it with the amplified samples.
        short[] wave = new short[320];

        public void run() {

            audioRecorder.startRecording();

            Log.i(TAG, " getAudioFormat:" + audioRecorder.getAudioFormat() + " getAudioSource:"
                    + audioRecorder.getAudioSource() + " getChannelConfiguration:"
                    + audioRecorder.getChannelConfiguration() + " getChannelCount:" + audioRecorder.getChannelCount()
                    + " getRecordingState:" + audioRecorder.getRecordingState() + " getSampleRate:"
                    + audioRecorder.getSampleRate() + " getState:" + audioRecorder.getState());

            
            muteCheck.reset();
            int nLen = 0;
            // Reads and discards two frames before the loop starts sending.
            for (int i = 0; i < 2; i++) {
                nLen = 0;
                if (null != audioRecorder) {
                    nLen = audioRecorder.read(wave, 0, wave.length);

                    Log.i(TAG, "1.audioRecorder.read res:" + nLen + " wave.length:" + wave.length);
                }
            }

            int nRead = 0;
            // Number of frames still read after isRecord turns false: setAutoStop(false) keeps 15,
            // while the default auto-stop sets 0 so the loop ends at once. isAutoStop is read only
            // here, so a change during a running capture has no effect.
            int nDelayStop = 15;

            if (isAutoStop) {
                nDelayStop = 0;
            }

            while (null != audioRecorder && (isRecord || 0 < nDelayStop)) {

                if (false == isRecord) {
                    nDelayStop--;
                }

                nLen = 0;
                try {
                    nLen = audioRecorder.read(wave, 0, wave.length);

                    Log.i(TAG, "2.audioRecorder.read res:" + nLen + " wave.length:" + wave.length);
                } catch (Exception e) {
                    // A failed read ends capture the same way a stop request does.
                    isRecord = false;
                    e.printStackTrace();
                }

                // Partial or failed reads are dropped, not sent.
                if (nLen == wave.length) {
                    if (null != mP2PDev) {
                        int nLeft = wave.length * 2;
                        byte[] input = new byte[nLeft];
                        // The encoder output gets half the input's byte length, one byte per
                        // sample: 640 bytes in, 320 out.
                        byte[] output = new byte[nLeft / 2];
                        double dWave = 0;
                        for (int i = 0; i < wave.length; i++) {
                            // Fivefold gain clipped to plus or minus 32767: 3000 becomes 15000,
                            // 10000 becomes 32767 and -7000 becomes -32767.
                            dWave = wave[i] * 5;
                            if (dWave > Short.MAX_VALUE)
                                dWave = Short.MAX_VALUE;
                            if (dWave < -Short.MAX_VALUE)
                                dWave = -Short.MAX_VALUE;
                            wave[i] = (short) dWave;
                            // 低位字节，位于缓冲区前面
                            input[i * 2] = (byte) (wave[i] & 0xff);
                            // 高位字节，位于缓冲区后面
                            input[i * 2 + 1] = (byte) (wave[i] >>> 8 & 0xff);
                        }
                        int nSize = mG711.g711Encode(output, input, nLeft);

                        // A zero or negative size from the encoder means nothing is sent for this
                        // frame.
                        nRead = (0 < nSize) ? nSize : 0;
                        long sendTimesTamp = System.currentTimeMillis();

                        if (0 < nRead) {
                            mP2PDev.sendAudioSpeakerData(mP2PDev.m_handleSession, 1284,
                                    1, sendTimesTamp, output, nRead);

                        }
                    }
                }

            }

            doVoiceValue(0);
            unInitializeRecord();
            // The recorder is already released before the listener hears onRecordStop, unless
            // stop(true) asked to suppress that callback.
            if (!isRecordStop) {
                doRecordStop();
            } else {
                isRecordStop = false;
            }
            // stop() does not join when called from this thread, so it does not wait on itself. Its
            // unInitializeRecord call is a no-op here because audioRecorder is already null.
            if (mThread == Thread.currentThread()) {
                stop();
            }
        }
    };

    private Thread mThread = null;
    private boolean isAutoStop = true;

    public void setToContinuous(boolean isContinuous) {
        // Also updates the mute check, which switches its mute time between its continuous and
        // default values.
        mContinuous = isContinuous;
        muteCheck.setContinuous(isContinuous);
    }

    private int bufferSize = 12800;

    public void setAutoStop(boolean isAutoStop) {
        this.isAutoStop = isAutoStop;
    }

}
