/*
 * Classifies 16-bit PCM frames as silent or voiced. It compares each frame's mean absolute
 * amplitude, taken after removing the DC offset, against a gate calibrated from early frames.
 * isMute handles each frame: it advances the counters and timers, lets updateMuteVaule calibrate
 * the gate, then updates the mute and voice counts. reset restarts calibration and all counters,
 * while checkMuteControl restarts only the mute count and the start timer.
 */
package com.jalnobex.sample;

import android.util.Log;

public class AudioMuteCheck {
	
	private static final String Tag = "AudioMuteCheck";
	
	//Default_MUTE_VALUE是基准，变化范围6000
	private static int MAX_MUTE_VALUE = 6000;		
	private static int DEFAULT_MUTE_VALUE = 400;
	/**
	 * Static, so setMuteGate on any instance changes what every instance's setContinuous picks.
	 */
	private static int MUTE_TIME_DEFAULT = 35;
	private static int MUTE_TIME_CONTINUOUS = 150;
	private static final int MAX_RECORD_TIME = 30*1000;
	private static final int GET_HEAD_MUTE_FRAME = 10;
	public static int MIN_VOICE_COUNT = 10;
	public static int minRecordTime = 6000;
	public static int minSpeakTime = 1500;	
	private int frameCount = 0;
	
	//以下是需要从外udpate出来的变量
	public int gateMuteValue = DEFAULT_MUTE_VALUE;
	public int gateFrameMuteCount = 70;
	public int gateMuteTime = MUTE_TIME_DEFAULT;
	public int vadHeadTime = GET_HEAD_MUTE_FRAME;
	public int headVoiceSum = 0;	
	
	private int voiceValue = 0;
	
	private boolean isControl = false;

	public boolean isContinuous ()
	{
		return mContinuous;
	}
	
	public int getRecordTime()
    {
        return mRecordTime;
    }
	
	public void checkMuteControl()
	{
		isControl = true;
		nMuteCount = 0;
		mRecordTimeForStartVAD = 0;
		Log.d("ZTSpeechTag", "this is AudioMuteCheck line 86"+"  mRecordTime = " + mRecordTime+" nMuteCount = "+nMuteCount+
				                " voiceCount = "+voiceCount+" isControl = "+isControl+" mRecordTimeForStartVAD = "+mRecordTimeForStartVAD+
				                "gateMuteValue = "+gateMuteValue);
	}
	
	public void setMuteGate(int muteTime)
	{
		gateMuteTime = muteTime;
		// Both static mute times now equal muteTime, so later setContinuous calls give the same
		// gateMuteTime in either mode.
		MUTE_TIME_CONTINUOUS = muteTime;
		MUTE_TIME_DEFAULT = muteTime;
	}
	public void setContinuous (boolean isContinuous)
	{
		mContinuous = isContinuous;
		if(mContinuous)
		{			
			gateMuteTime = MUTE_TIME_CONTINUOUS;
		}
		else
		{
			gateMuteTime = MUTE_TIME_DEFAULT;
		}
	}

	public void reset() {
		// Restoring frameCount, headVoiceSum and the gate makes the next frames repeat
		// calibration; mContinuous and gateMuteTime are kept as they are.
		nMuteCount = 0;
		mRecordTime = 0;
		mRecordTimeForStartVAD = 0;
		bVADHead = false;
		headVoiceSum = 0;
		gateMuteValue = DEFAULT_MUTE_VALUE;
		frameCount = 0;
		voiceCount = 0;
		vadHeadTime = GET_HEAD_MUTE_FRAME;
		voiceValue = 0;
		isControl = false;		
		Log.d("ZTSpeechTag", "MAX_MUTE_VALUE"+MAX_MUTE_VALUE);
		Log.d("ZTSpeechTag", "MIN_MUTE_VALUE"+DEFAULT_MUTE_VALUE);
		Log.d("ZTSpeechTag", "MIN_RECORD_TIME"+minRecordTime);
	}
	
	public boolean isHeadVAD()
	{
		if(bVADHead)
		{
		}		
		return false;
	}
	
	public boolean isStop()
	{
		return false;
	}
		
	private int mRecordTime = 0;
	private int mRecordTimeForStartVAD = 0;
	private boolean bVADHead = false;
	private boolean mContinuous = false;
	private int nMuteCount = 0;
	private int voiceCount = 0;

	public int getVoiceValue()
	{
		return voiceValue;
	}	
	public boolean isMute(short[] wave)
	{
		boolean bstatus = false;
		int nSum = 0;
		for (int i = 0; i < wave.length; i++) 
		{
			nSum = nSum + (wave[i]);
			
		}
		// A zero-length wave makes this integer division throw ArithmeticException.
		int aver = (int)(nSum / wave.length); 		
		
		
		// Subtracts the mean in place, so the caller's buffer comes back DC-corrected; for
		// example, samples 110 and 90 become 10 and -10.
		for(int i=0;i < wave.length;i++)
		{
			wave[i] = (short) (wave[i] - aver);
		}
		
		int abssum = 0;
		short value = 0;
		short nVoice = 0;
		for(int i = 0; i < wave.length; i++)
		{
			value = wave[i];
			if(value < 0)
				value = (short) -value;
			if(value > nVoice)
			{
				nVoice = value;
			}
			abssum = abssum + value;
						
		}
		int absaver = abssum / wave.length;
		frameCount ++;
		
		// Each call counts as 20 ms, whatever the array length.
		mRecordTime = mRecordTime + 20;
		mRecordTimeForStartVAD = mRecordTimeForStartVAD + 20;
		voiceValue = nVoice;
        // Runs before the comparison, so the frame that completes calibration is already judged by
        // the new gate.
        updateMuteVaule((short)absaver);//可以根据实际情况更新门限，根据环境不同可以采取不同的门限值
		if(absaver > gateMuteValue)
		{			
			nMuteCount = 0;
			bVADHead = true;
			voiceCount++;
		}
		else
		{
			nMuteCount++;		
			bstatus = true;
		}
		return bstatus;
	}
	private void updateMuteVaule(short aver)
	{
	    // frameCount has already been incremented, so frames 1 to 10 are skipped, frames 11 to 20
	    // are summed and frame 21 sets the gate.
	    if(frameCount > GET_HEAD_MUTE_FRAME && frameCount <= (GET_HEAD_MUTE_FRAME+11))
	    {
	        if(frameCount < (GET_HEAD_MUTE_FRAME+11))
	        {
                short nAver = (short) (aver >  (MAX_MUTE_VALUE + MAX_MUTE_VALUE)?(MAX_MUTE_VALUE + MAX_MUTE_VALUE):aver);
                headVoiceSum += nAver;                                
            }
	        else
	        {
                // Integer average of the ten sums times 1.2, clamped to 400..6000; a sum of 10000
                // gives 1200, and a sum of 3000 gives 360, which is raised to 400.
                gateMuteValue = (int)((headVoiceSum/10)*1.2);
	            if(gateMuteValue > MAX_MUTE_VALUE)
	            {
	                gateMuteValue = MAX_MUTE_VALUE;
	            }
	            else if(gateMuteValue < DEFAULT_MUTE_VALUE)
	            {
	                gateMuteValue = DEFAULT_MUTE_VALUE;
	            }
	            
	        }
	    }
	}
	
}
