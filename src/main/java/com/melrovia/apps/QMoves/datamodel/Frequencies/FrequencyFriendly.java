package com.melrovia.apps.QMoves.datamodel.Frequencies;

/**
 * Display-ready result of a frequency lookup; text fields default to empty and the minutes to 0.
 */
public class FrequencyFriendly {

    //Contains the next frequencies for today
    private String mNextFrequencies = "";

    //Contains the time of the next frequency for today
    private String mNextTime = "";

    //Contains a summary with all frequencies
    private String mFrequenciesSummary = "";

    //Contains the frequencies for today
    private String mTodayFrequencies = "";

    //Minutes to the next bus
    public int mMinutesToNext = 0;

    public String getNextFrequencies() {
        return mNextFrequencies;
    }
    public void setNextFrequencies(String nextFrequencies) {
        this.mNextFrequencies = nextFrequencies;
    }

    public String getNextTime() {
        return mNextTime;
    }
    public void setNextTime(String nextTime) {
        this.mNextTime = nextTime;
    }

    public String getFrequenciesSummary() {
        return mFrequenciesSummary;
    }
    public void setFrequenciesSummary(String frequencies) {
        this.mFrequenciesSummary = frequencies;
    }

    public String getTodayFrequencies() {
        return mTodayFrequencies;
    }
    public void setTodayFrequencies(String todayFrequencies) {
        this.mTodayFrequencies = todayFrequencies;
    }

    public int getMinutesToNext() {
        return mMinutesToNext;
    }
    /**
     * Receives -1 from the calculator when no frequency window covers the current time.
     */
    public void setMinutesToNext(int mMinutesToNext) {
        this.mMinutesToNext = mMinutesToNext;
    }


    /**
     * Repeats the field defaults, so a new instance always holds empty text and zero minutes.
     */
    public FrequencyFriendly(){
        mNextFrequencies = "";
        mNextTime = "";
        mFrequenciesSummary = "";
        mTodayFrequencies = "";
        mMinutesToNext = 0;
    }
}
