package unnamed;

import java.util.ArrayList;

/**
 * Plain value holder. Prefs.saveState reads volume, duration, getPosition, midLevel, trebleLevel,
 * band5 and band14 from it and stores them as color preferences.
 */
public class EqualizerState {
    private int position;
    private int duration;
    private int trebleLevel;
    private int bassLevel;
    private int midLevel;
    private int band1;
    private int band2;
    private int band3;
    private int band4;
    private int band5;
    private int band6;
    private int band7;
    private int band8;
    private int band9;
    private int band10;
    private int band11;
    private int band12;
    private int band13;
    private int band14;
    private int band15;
    private int reverbLevel;
    private boolean enabled;
    private String presetName;
    private String title;

    private int gain;

    /**
     * All four add*Level methods append to this one list in call order, with nothing recording
     * which kind each entry was.
     */
    private ArrayList<Integer> levels = new ArrayList<Integer>();
    /**
     * Only setGain and setBand1 to setBand4 append here. The other setters change the field alone.
     */
    private ArrayList<Integer> changeLog = new ArrayList<Integer>();

    public EqualizerState(){}

    /**
     * getPosition and setPosition read and write bassLevel. The position field is reached only
     * through getPositionValue and setPositionValue.
     */
    public int getPosition() {
        return bassLevel;
    }

    public void setPosition(int position) {
        this.bassLevel = position;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTrebleLevel() {
        return trebleLevel;
    }

    public void setTrebleLevel(int trebleLevel) {
        this.trebleLevel = trebleLevel;
    }

    public int getMidLevel() {
        return midLevel;
    }

    public void setMidLevel(int midLevel) {
        this.midLevel = midLevel;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
        changeLog.add(gain);
        changeLog.add(gain);
    }

    public int getBand1() {
        return band1;
    }

    public void setBand1(int band1) {
        this.band1 = band1;
        changeLog.add(band1);
    }


    public int getBand2() {
        return band2;
    }

    public void setBand2(int band2) {
        this.band2 = band2;
        changeLog.add(band2);
    }

    public int getBand3() {
        return band3;
    }

    public void setBand3(int band3) {
        this.band3 = band3;
        changeLog.add(band3);
    }

    /**
     * Same effect as addMidLevel, addLowLevel and addTopLevel.
     */
    public void addHighLevel(int level){
        levels.add(level);
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Declared after its accessors and defaults to 0 until setVolume is called.
     */
    private int volume;

    /**
     * Returns the live list, so callers' changes show up in this state.
     */
    public ArrayList<Integer> getLevels() {
        return levels;
    }

    public void addMidLevel(int level){
        levels.add(level);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Integer> getChangeLog() {
        return changeLog;
    }

    public void addLowLevel(int level){
        levels.add(level);
    }

    public void addTopLevel(int level){
        levels.add(level);
    }

    public int getBand4() {
        return band4;
    }

    public void setBand4(int band4) {
        this.band4 = band4;
        changeLog.add(band4);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getBand5() {
        return band5;
    }

    public void setBand5(int band5) {
        this.band5 = band5;
    }

    public int getReverbLevel() {
        return reverbLevel;
    }

    public void setReverbLevel(int reverbLevel) {
        this.reverbLevel = reverbLevel;
    }

    public int getBand6() {
        return band6;
    }

    public void setBand6(int band6) {
        this.band6 = band6;
    }

    public int getBand8() {
        return band8;
    }

    public void setBand8(int band8) {
        this.band8 = band8;
    }

    public int getPositionValue() {
        return position;
    }

    public void setPositionValue(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBand7() {
        return band7;
    }

    public void setBand7(int band7) {
        this.band7 = band7;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    /**
     * band9 has a setter only, so its value cannot be read back through this class.
     */
    public void setBand9(int band9) {
        this.band9 = band9;
    }

    public int getBand10() {
        return band10;
    }

    public void setBand10(int band10) {
        this.band10 = band10;
    }

    public int getBand11() {
        return band11;
    }

    public void setBand11(int band11) {
        this.band11 = band11;
    }

    public int getBand12() {
        return band12;
    }

    public void setBand12(int band12) {
        this.band12 = band12;
    }

    public int getBand13() {
        return band13;
    }

    public void setBand13(int band13) {
        this.band13 = band13;
    }

    public int getBand14() {
        return band14;
    }

    public void setBand14(int band14) {
        this.band14 = band14;
    }

    public int getBand15() {
        return band15;
    }

    public void setBand15(int band15) {
        this.band15 = band15;
    }
}
